/*
 * Exercises DataBaseAdapter's ranking queries on a database opened on Robolectric's application
 * before each test and closed after it. Users are written with user, followers with addFollower
 * and updateFollower, and posts with addPost. Each query's cursor is then drained by column into a
 * list of strings, so the assertions compare ids, counts and URLs in the order the query returns
 * them.
 */
package db;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {
    private DataBaseAdapter db;

    @Before
    public void open() {
        db = new DataBaseAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * addUser takes no like count, so updateUser is called right after it to give the user its
     * likes.
     */
    private void user(String id, int likes) {
        db.addUser(id, "name_" + id, "full " + id, "pic_" + id);
        db.updateUser(id, "name_" + id, "full " + id, "pic_" + id, likes);
    }

    /**
     * Reads one column of every row and closes the cursor.
     */
    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        // Every value is read as a string, so a like count of 12 comes back as "12".
        while (cursor.moveToNext())
            values.add(cursor.getString(index));
        cursor.close();
        return values;
    }

    @Test
    public void likerPagesAreOrderedAndHoldTenRows() {
        for (int i = 1; i <= 12; i++)
            user("u" + i, i);
        // Twelve users with likes 1 to 12: the page at offset 0 holds ten rows, u12 down to u3,
        // and the page at offset 10 holds the last two, u2 and u1.
        List<String> first = column(db.getMaxLiker(0), 0);
        assertEquals(10, first.size());
        assertEquals(Arrays.asList("u12", "u11"), first.subList(0, 2));
        assertEquals(Arrays.asList("u2", "u1"), column(db.getMaxLiker(10), 0));

        Cursor row = db.getMaxLiker(0);
        row.moveToFirst();
        // Rows carry id, username, full name, picture and likes, in that order.
        assertEquals(Arrays.asList("u12", "name_u12", "full u12", "pic_u12", "12"),
                Arrays.asList(row.getString(0), row.getString(1), row.getString(2), row.getString(3), row.getString(4)));
        row.close();
        // getMinLiker runs from fewest likes upward, so offset 10 leaves only u11 and u12.
        assertEquals(Arrays.asList("u11", "u12"), column(db.getMinLiker(10), 0));
    }

    @Test
    public void worstAndGhostPagesKeepCurrentFollowersAndLikers() {
        // ghost and lost become followers; lost is then updated with 3 and 0 and no longer counts
        // as one, while stranger and liker never become followers.
        user("ghost", 0);
        user("lost", 0);
        user("stranger", 0);
        user("liker", 3);
        db.addFollower("ghost", 1);
        db.addFollower("lost", 1);
        db.updateFollower("lost", 3, 0);

        assertTrue(db.followerExists("ghost"));
        assertFalse(db.followerExists("lost"));
        // The worst page keeps ghost, a current follower, and liker, who has likes, and drops lost
        // and stranger; the ghost page holds ghost alone.
        assertEquals(Arrays.asList("ghost", "liker"), column(db.getMinLiker(0), 0));
        assertEquals(Arrays.asList("ghost"), column(db.getMinLikerGhost(0), 0));
        // The follower maximum is the 3 written for lost, even though lost no longer follows;
        // nothing was written for following, and that maximum reads 0.
        assertEquals(3, db.getFollowersMaxRefreshTime());
        assertEquals(0, db.getFollowingMaxRefreshTime());
    }

    @Test
    public void postsAreRankedByLikesOrCommentsAndClearedBeforeANewRanking() {
        // Likes are 5, 9 and 1 and comments 1, 0 and 7. getAllPosts keeps insertion order a, b, c
        // and likes rank b, a, c. Comments rank c, a, b, checked through column 2 (7, 1, 0) and
        // column 3 (the URLs).
        db.addPost("a", 5, 1, "url_a");
        db.addPost("b", 9, 0, "url_b");
        db.addPost("c", 1, 7, "url_c");
        assertEquals(Arrays.asList("a", "b", "c"), column(db.getAllPosts(), 0));
        assertEquals(Arrays.asList("b", "a", "c"), column(db.getPostsOrderByLikes(), 0));
        assertEquals(Arrays.asList("7", "1", "0"), column(db.getPostsOrderByComments(), 2));
        assertEquals(Arrays.asList("url_c", "url_a", "url_b"), column(db.getPostsOrderByComments(), 3));
        // After clearPosts no post rows remain, so a new ranking starts from an empty table.
        db.clearPosts();
        assertEquals(0, column(db.getAllPosts(), 0).size());
    }
}
