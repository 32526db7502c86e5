// Part of the replacement for the app's backend, which can't be had.
package stubserver;

/** 业务失败: 变成 {"errcode":errcode,"errmsg":errmsg,"result":null} */
public class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final String errcode;
    public final String errmsg;
    /** 失败时也要带的 result (有的页面两个分支都显示 result), 一般为 null */
    public final Object result;

    public Fail(String errcode, String errmsg) {
        this(errcode, errmsg, null);
    }

    public Fail(String errcode, String errmsg, Object result) {
        super(errmsg);
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.result = result;
    }

    /** 常用: errcode "FAIL" */
    public static Fail of(String errmsg) {
        return new Fail("FAIL", errmsg);
    }
}
