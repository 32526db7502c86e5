// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.UsersApi.str;

/**
 * p=netease: 视频加密播放的令牌和直播回放地址 (api.md 5.8)。没有网易云信, 令牌由用户、课程和日期算出;
 * 只有买了课 (或课程老师本人, 或试看视频) 才拿得到。
 */
final class NeteaseApi {
    private NeteaseApi() {
    }

    static void register(Routes r, final State s) {
        // 第一步: 课程的加密令牌
        r.on("netease", "video", "getEncryptToken", req -> {
            JSONObject u = req.user();
            String lessonId = req.get("lesson_id").isEmpty() ? req.get("course_id") : req.get("lesson_id");
            JSONObject l = s.find("lessons", "id", lessonId);
            if (l == null) {
                throw Fail.of("课程不存在");
            }
            if (!canWatch(s, u, l) && !hasAudition(s, l)) {
                throw Fail.of("请先购买课程");
            }
            String accid = accid(u);
            String day = State.now().substring(0, 10);
            return State.obj("token", OrderApi.md5("im|" + accid + "|" + day),
                    "accid", accid, "transfer_token", OrderApi.md5("lesson|" + accid + "|" + str(l, "id") + "|" + day));
        });
        // 第二步: 单个视频的播放令牌 (result 就是令牌字符串)
        r.on("netease", "im", "getPlayEncryptToken", req -> {
            JSONObject u = req.user();
            String encryptId = req.get("encrypt_id");
            JSONObject e = encryptId.isEmpty() ? null : s.find("lesson_extends", "encrypt_id", encryptId);
            if (e == null) {
                throw Fail.of("视频不存在");
            }
            JSONObject l = s.find("lessons", "id", str(e, "lesson_id"));
            if (!"1".equals(str(e, "is_audition")) && (l == null || !canWatch(s, u, l))) {
                throw Fail.of("请先购买课程");
            }
            return OrderApi.md5("play|" + accid(u) + "|" + encryptId + "|" + State.now().substring(0, 10));
        });
        // 直播课回放
        r.on("netease", "video", "watchVideo", req -> {
            JSONObject u = req.user();
            JSONObject sc = s.find("schedules", "id", req.get("schedule_id"));
            if (sc == null) {
                throw Fail.of("课程安排不存在");
            }
            JSONObject l = s.find("lessons", "id", str(sc, "lesson_id"));
            boolean mine = str(u, "id").equals(str(sc, "user_id"));
            if (!mine && (l == null || !canWatch(s, u, l))) {
                throw Fail.of("请先购买课程");
            }
            if (!"1".equals(str(sc, "status")) || str(sc, "mp4_url").isEmpty()) {
                throw Fail.of("暂无回放");
            }
            return State.obj("gz_url", str(sc, "gz_url"), "mp4_url", str(sc, "mp4_url"));
        });
    }

    /** 买了这门课 (含打包课), 或是课程老师本人 */
    private static boolean canWatch(State s, JSONObject u, JSONObject l) {
        return str(u, "id").equals(str(l, "user_id")) || UsersApi.paidOrder(s, u, l) != null;
    }

    private static boolean hasAudition(State s, JSONObject l) {
        for (JSONObject e : s.where("lesson_extends", "lesson_id", str(l, "id"))) {
            if ("1".equals(str(e, "is_audition"))) {
                return true;
            }
        }
        return false;
    }

    private static String accid(JSONObject u) {
        return "kt" + str(u, "id");
    }
}
