// Part of the replacement for the app's backend, which can't be had.
package stubserver;

/** 一个接口的处理; 返回值是 "result" */
public interface Handler {
    Object handle(Req req);
}
