// Part of the replacement for the app's backend, which can't be had.
package stubserver;

/** multipart 的一个文件部分 */
public final class Upload {
    public final String filename;
    public final byte[] data;

    public Upload(String filename, byte[] data) {
        this.filename = filename;
        this.data = data;
    }
}
