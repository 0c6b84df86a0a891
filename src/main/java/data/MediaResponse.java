/*
 * Pairs one meida item with next_link, which starts null.
 */
package data;

public class MediaResponse {

    public InstagramMedia meida;
    public String next_link = null;

}
