/*
 * Plain serializable record for one picture: its name, path, byte size, pixel dimensions, MIME
 * type and added time.
 */
package com.edu.ljl.kt.activity.image;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;       //图片的名字

    public String path;       //图片的路径

    public long size;         //图片的大小

    public int width;         //图片的宽度

    public int height;        //图片的高度

    public String mimeType;   //图片的类型

    public long addTime;      //图片的创建时间
    /**
     * Two items are equal when their paths match, ignoring case, and their addTime values are
     * identical; any other type is printed as a cast failure and then compared by identity.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            return this.path.equalsIgnoreCase(other.path) && this.addTime == other.addTime;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
