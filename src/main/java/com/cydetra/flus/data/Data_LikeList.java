/*
 * Holds one liked item: id, name, description and category name, plus a full and a t-prefixed
 * image reference. Construction sets only the four text fields. The six image fields stay null
 * until their setters run, so code reading them must handle null. Every field has a public setter,
 * so any value can be replaced after construction.
 */
package com.cydetra.flus.data;

public class Data_LikeList {

    private String like_id;
    private String like_nm;
    private String like_desc;
    private String cat_nm;

    /**
     * The constructor does not set these fields; they stay null until setLike_imgurl and the
     * matching width and height setters are called.
     */
    private String like_imgurl;
    private String like_imgwidth;
    private String like_imgheight;


    /**
     * Likewise, these stay null after construction until the t-prefixed setters are called.
     */
    private String like_timgurl;
    private String like_timgwidth;
    private String like_timgheight;


    /**
     * The constructor takes only the text fields. For example, new Data_LikeList(a, b, c, d) gives
     * getLike_imgurl() == null and getLike_timgheight() == null.
     */
    public Data_LikeList(String like_id, String like_nm, String like_desc, String cat_nm) {
        this.like_id = like_id;
        this.like_nm = like_nm;
        this.like_desc = like_desc;
        this.cat_nm = cat_nm;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public String getLike_nm() {
        return like_nm;
    }

    public void setLike_nm(String like_nm) {
        this.like_nm = like_nm;
    }

    public String getLike_desc() {
        return like_desc;
    }

    public void setLike_desc(String like_desc) {
        this.like_desc = like_desc;
    }

    public String getCat_nm() {
        return cat_nm;
    }

    public void setCat_nm(String cat_nm) {
        this.cat_nm = cat_nm;
    }


    public String getLike_imgurl() {
        return like_imgurl;
    }

    public void setLike_imgurl(String like_imgurl) {
        this.like_imgurl = like_imgurl;
    }

    public String getLike_imgwidth() {
        return like_imgwidth;
    }

    public void setLike_imgwidth(String like_imgwidth) {
        this.like_imgwidth = like_imgwidth;
    }

    public String getLike_imgheight() {
        return like_imgheight;
    }

    public void setLike_imgheight(String like_imgheight) {
        this.like_imgheight = like_imgheight;
    }


    public String getLike_timgurl() {
        return like_timgurl;
    }

    public void setLike_timgurl(String like_timgurl) {
        this.like_timgurl = like_timgurl;
    }

    public String getLike_timgwidth() {
        return like_timgwidth;
    }

    public void setLike_timgwidth(String like_timgwidth) {
        this.like_timgwidth = like_timgwidth;
    }

    public String getLike_timgheight() {
        return like_timgheight;
    }

    public void setLike_timgheight(String like_timgheight) {
        this.like_timgheight = like_timgheight;
    }
}
