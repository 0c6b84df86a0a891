/*
 * Plain public fields grouping token, userName, password and username_Id.
 */
package data;

public class InstagramAPIData {

    public String token;
    public String userName;
    public String password;
    public String username_Id;

}
