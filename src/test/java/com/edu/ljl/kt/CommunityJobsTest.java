/*
 * Exercises the community screens as a user reaches them from MainActivity's home tab: the post
 * list and its board menu, a post's detail, likes and replies, a teacher's posts, and publishing
 * with a picture. Tests pick seed data from the server state, such as a post with comments or a
 * type "1" user who has posts. They compare what the screens show with the matching rows, and
 * after each action they read the rows the server wrote. The private steps chain screens:
 * openCommunity and openTeacherPosts each build a new MainActivity and wait for the home grids
 * before tapping, and openPost goes through openCommunity. The action tests log in a fresh user
 * first.
 */
package com.edu.ljl.kt;

import static com.edu.ljl.kt.ScreenSteps.addPicture;
import static com.edu.ljl.kt.ScreenSteps.clickItem;
import static com.edu.ljl.kt.ScreenSteps.next;
import static com.edu.ljl.kt.ScreenSteps.open;
import static com.edu.ljl.kt.ScreenSteps.pickPicture;
import static com.edu.ljl.kt.ScreenSteps.position;
import static com.edu.ljl.kt.ScreenSteps.text;
import static com.edu.ljl.kt.ScreenSteps.toast;
import static com.edu.ljl.kt.ScreenSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.edu.ljl.kt.app.Constants;
import com.edu.ljl.kt.activity.CommunityListActivity;
import com.edu.ljl.kt.activity.DetailCommunityActivity;
import com.edu.ljl.kt.activity.PostActivity;
import com.edu.ljl.kt.activity.TeacherDynamicActivity;
import com.edu.ljl.kt.activity.TeacherIntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubserver.State;

/**
 * The community, from MainActivity's home tab, against the replacement server.
 */
public class CommunityJobsTest extends ServerTestBase {

    @Test
    public void browsePostsByBoardAndOpenOne() {
        final CommunityListActivity list = openCommunity();
        final ListView posts = (ListView) list.findViewById(R.id.lv_msg);
        assertEquals("零距离社区", text(list, R.id.tv_title));
        int all = state().where("bbs_posts", "status", "1").size();
        // Only the rows between header and footer views are posts, and their count must equal all
        // posts with status "1".
        assertEquals(all, posts.getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());

        // 选版块 "家长课堂": only its posts remain
        list.findViewById(R.id.tv_title2).performClick();
        // The board menu is a popup window; the latest one recorded by the application's shadow is
        // the one just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView boards = (ListView) menu.getContentView().findViewById(R.id.popwin_supplier_list_lv);
        // the boards come with a reply of their own
        waitUntil(() -> position(boards, "家长课堂") >= 0);
        // The position is looked up after the wait, because the menu was empty before its reply.
        clickItem(boards, position(boards, "家长课堂"));
        String board = state().find("bbs_cates", "name", "家长课堂").getString("id");
        // Posts whose pid is the board's id; the list narrows to that many rows.
        final int inBoard = state().where("bbs_posts", "pid", board).size();
        waitUntil(() -> posts.getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() == inBoard);
        assertEquals("家长课堂", text(list, R.id.tv_title2));
        JSONObject post = state().where("bbs_posts", "pid", board).get(0);
        int row = position(posts, post.getString("title"));
        // A row at or past the header count is a post row, not a header.
        assertTrue(row >= posts.getHeaderViewsCount());

        clickItem(posts, row);
        DetailCommunityActivity detail = next(DetailCommunityActivity.class);
        // The detail screen receives the post id through the tId extra.
        assertEquals(post.getString("id"), detail.getIntent().getStringExtra("tId"));
    }

    @Test
    public void readPostWithItsComments() {
        // The first status-1 post that has at least one comment.
        JSONObject post = postWithComments();
        final DetailCommunityActivity detail = openPost(post);
        JSONObject author = state().find("users", "id", post.getString("user_id"));
        // The title and the author's nickname come from the post row and the author's user row.
        assertEquals(post.getString("title"), text(detail, R.id.tv_name));
        assertEquals(author.getString("nickname"), text(detail, R.id.tv_teacher_name));
        int comments = state().where("bbs_comments", "post_id", post.getString("id")).size();
        // The comment counter shows how many comment rows this post has.
        assertEquals(String.valueOf(comments), text(detail, R.id.tv_chat_num));
        final AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.lv_msg);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        JSONObject first = state().where("bbs_comments", "post_id", post.getString("id")).get(0);
        // The first stored comment is found among the loaded rows.
        assertTrue(position(list, first.getString("content")) >= 0);
    }

    @Test
    public void likeAndReplyToAPost() {
        final JSONObject me = loginNewUser("0");
        final JSONObject post = postWithComments();
        final DetailCommunityActivity detail = openPost(post);
        // The like count before the tap; it is parsed later to check that it grows by one.
        final String likes = text(detail, R.id.tv_like);

        detail.findViewById(R.id.layout_3).performClick();
        waitForToast("点赞成功");
        // The counter goes up by one, and a like row links this post to the user.
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(detail, R.id.tv_like));
        assertTrue(liked(post, me));

        // 空回复被拒绝, 不发请求
        int before = state().where("bbs_comments", "post_id", post.getString("id")).size();
        // Text made only of spaces counts as empty and is refused with a toast at once.
        type(detail, R.id.et_comment, "   ");
        detail.findViewById(R.id.tv_publish).performClick();
        assertEquals("内容不能为空", toast());
        // The pause gives any request time to arrive before the comment count is compared.
        settle(200);
        assertEquals(before, state().where("bbs_comments", "post_id", post.getString("id")).size());

        type(detail, R.id.et_comment, "谢谢分享，很有帮助");
        detail.findViewById(R.id.tv_publish).performClick();
        // A sent reply closes the detail screen.
        waitUntil(detail::isFinishing);
        assertEquals("评论成功", toast());
        // The user is new, so its only comment row is the one just posted.
        JSONObject mine = state().where("bbs_comments", "user_id", me.getString("id")).get(0);
        assertEquals("谢谢分享，很有帮助", mine.getString("content"));
        assertEquals(post.getString("id"), mine.getString("post_id"));

        // the new comment shows in the post's list
        final AdapterView<?> list = (AdapterView<?>) openPost(post).findViewById(R.id.lv_msg);
        waitUntil(() -> list.getAdapter() != null && position(list, "谢谢分享，很有帮助") >= 0);
    }

    @Test
    public void teachersPostsAndLikeOne() {
        final JSONObject me = loginNewUser("0");
        JSONObject teacher = teacherWithPosts();
        TeacherDynamicActivity posts = openTeacherPosts(teacher);
        ListView lv = (ListView) posts.findViewById(R.id.lv_dynamic);
        List<JSONObject> his = state().where("bbs_posts", "user_id", teacher.getString("id"));
        // The teacher's screen lists exactly the posts that carry that user id.
        assertEquals(his.size(), lv.getAdapter().getCount());
        final JSONObject post = his.get(0);
        int row = position(lv, post.getString("title"));
        assertTrue(row >= 0);

        // The row is drawn from the adapter and tapped there; the like count changes on that view
        // at once, and the toast then confirms the reply.
        View item = lv.getAdapter().getView(row, null, lv);
        String likes = text(item, R.id.tv_like);
        item.findViewById(R.id.layout_3).performClick();
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(item, R.id.tv_like));
        waitForToast("点赞成功");
        assertTrue(liked(post, me));
    }

    @Test
    public void publishPostWithAPicture() throws Exception {
        // A type "1" user is needed to publish from a teacher's posts screen; approval of the real
        // name is written straight into the state.
        JSONObject me = loginNewUser("1");
        verifyRealName(me);
        // tv_title2 on the teacher's posts screen opens the publish screen.
        final PostActivity post = open(openTeacherPosts(teacherWithPosts()).findViewById(R.id.tv_title2), PostActivity.class);
        settle(300);

        // The board chooser is a list in an alert dialog.
        post.findViewById(R.id.layout_cate_type).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(2); // 0 is 全部
        // The chosen board is found again by the name the screen now shows.
        JSONObject board = state().find("bbs_cates", "name", text(post, R.id.tv_type));

        // addPicture gives the path of a picture file, which pickPicture then hands to the screen.
        String path = addPicture("post.png");
        // The size of the uploads table before the upload, so the new upload is the row at that
        // index.
        final int uploads = state().table("uploads").size();
        post.findViewById(R.id.iv_pic).performClick();
        pickPicture(post, path);
        waitUntil(() -> state().table("uploads").size() > uploads);
        // Once a picture is chosen, the add icon is hidden.
        assertEquals(View.GONE, post.findViewById(R.id.iv_add).getVisibility());
        final String uploaded = state().table("uploads").getJSONObject(uploads).getString("path");
        // The server stored exactly the bytes of the file.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), state().uploadBytes(uploaded));
        settle(200);

        type(post, R.id.et_title, "期中复习计划");
        type(post, R.id.et_info, "按章节整理错题，每天一练。");
        post.findViewById(R.id.btn_commit).performClick();
        waitUntil(post::isFinishing);
        assertEquals("发布成功", toast());
        JSONObject made = state().find("bbs_posts", "title", "期中复习计划");
        assertEquals(me.getString("id"), made.getString("user_id"));
        assertEquals(board.getString("id"), made.getString("pid"));
        // The post keeps the path of the upload as its img.
        assertEquals(uploaded, made.getString("img"));

        // it now shows in its board
        CommunityListActivity list = openCommunity();
        list.findViewById(R.id.tv_title2).performClick();
        final ListView boards = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popwin_supplier_list_lv);
        // the boards come with a reply of their own
        waitUntil(() -> position(boards, board.getString("name")) >= 0);
        clickItem(boards, position(boards, board.getString("name")));
        final ListView posts = (ListView) list.findViewById(R.id.lv_msg);
        // Wait for the new post to appear in the filtered list.
        waitUntil(() -> position(posts, "期中复习计划") >= 0);

        // its body names the picture by full address: the post screen loads it with no base URL
        clickItem(posts, position(posts, "期中复习计划"));
        final WebView body = (WebView) next(DetailCommunityActivity.class).findViewById(R.id.wb_content);
        // The body arrives through loadDataWithBaseURL, so wait until that call has been made.
        waitUntil(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + Constants.URL + uploaded + "\""));
    }

    @Test
    public void publishWithoutRealNameIsRefused() {
        // A type "1" user with no approved real-name row.
        loginNewUser("1");
        final PostActivity post = open(openTeacherPosts(teacherWithPosts()).findViewById(R.id.tv_title2), PostActivity.class);
        settle(300);
        post.findViewById(R.id.layout_cate_type).performClick();
        // Picks the second entry, one past the all-boards item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(post, R.id.et_title, "未认证的帖子");
        type(post, R.id.et_info, "内容");
        post.findViewById(R.id.btn_commit).performClick();
        // The refusal is a toast shown at once; after a pause the screen is still open and no post
        // exists.
        assertEquals("需要实名认证成功后,才能发帖", toast());
        settle(200);
        assertFalse(post.isFinishing());
        assertEquals(null, state().find("bbs_posts", "title", "未认证的帖子"));
    }

    // ---- steps ----

    private static MainActivity main() {
        // Builds and sets up a new MainActivity each time it is called.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static CommunityListActivity openCommunity() {
        // The community grid must have its adapter before its more link is tapped.
        View home = homeTab(main());
        final AdapterView<?> rec = (AdapterView<?>) home.findViewById(R.id.gv_pic_5);
        waitUntil(() -> rec.getAdapter() != null);
        CommunityListActivity list = open(home.findViewById(R.id.layout_more_5), CommunityListActivity.class);
        final ListView posts = (ListView) list.findViewById(R.id.lv_msg);
        // The list is ready once it has an adapter and is visible.
        waitUntil(() -> posts.getAdapter() != null && posts.getVisibility() == View.VISIBLE);
        return list;
    }

    /** From the community list (home tab → 零距离社区), the given post. */
    private static DetailCommunityActivity openPost(final JSONObject post) {
        // Opens the community list afresh and taps the row that shows the post's title; the detail
        // is ready once its title matches.
        final ListView posts = (ListView) openCommunity().findViewById(R.id.lv_msg);
        clickItem(posts, position(posts, post.getString("title")));
        final DetailCommunityActivity detail = next(DetailCommunityActivity.class);
        waitUntil(() -> post.getString("title").equals(text(detail, R.id.tv_name)));
        return detail;
    }

    /** From the home tab's recommended teachers: the teacher's page, then its posts entry. */
    private static TeacherDynamicActivity openTeacherPosts(JSONObject teacher) {
        // The grid of recommended teachers; if the teacher is not in it, the assertion fails and
        // names the teacher.
        final AdapterView<?> teachers = (AdapterView<?>) homeTab(main()).findViewById(R.id.gv_pic_4);
        waitUntil(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() > 0);
        int pos = position(teachers, teacher.getString("nickname"));
        assertTrue(teacher.getString("nickname") + " is not recommended", pos >= 0);
        clickItem(teachers, pos);
        final TeacherIntroActivity intro = next(TeacherIntroActivity.class);
        final AdapterView<?> dynamic = (AdapterView<?>) intro.findViewById(R.id.lv_dynamic);
        // The teacher's page waits for its posts list before its posts entry is tapped.
        waitUntil(() -> dynamic.getAdapter() != null && dynamic.getAdapter().getCount() > 0);
        return open(intro.findViewById(R.id.layout_dynamic), TeacherDynamicActivity.class);
    }

    private static JSONObject postWithComments() {
        // Throws an AssertionError if no status-1 post has a comment.
        for (JSONObject p : state().where("bbs_posts", "status", "1")) {
            if (!state().where("bbs_comments", "post_id", p.getString("id")).isEmpty()) {
                return p;
            }
        }
        throw new AssertionError("no post with comments in the seed");
    }

    private static JSONObject teacherWithPosts() {
        // The author of the first status-1 post whose user row has type "1".
        for (JSONObject p : state().where("bbs_posts", "status", "1")) {
            JSONObject u = state().find("users", "id", p.getString("user_id"));
            if ("1".equals(u.getString("type"))) {
                return u;
            }
        }
        throw new AssertionError("no teacher with posts in the seed");
    }

    private static boolean liked(JSONObject post, JSONObject user) {
        // True if a like row carries both this post id and this user id.
        for (JSONObject l : state().where("bbs_likes", "post_id", post.getString("id"))) {
            if (user.getString("id").equals(l.getString("user_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The platform approved the user's real-name application (state table "auths", status "1"). */
    private static void verifyRealName(JSONObject user) {
        // Writes an auths row for the user with status "1"; the other values only fill the row's
        // remaining fields.
        state().insert("auths", State.obj("user_id", user.getString("id"), "type", "0", "status", "1",
                "fullname", "张三", "no", "110101200001011234", "file", "/static/id.png", "create_time", State.now()));
    }
}
