/*
 * Opens the ShareSDK one-key share dialog through three static overloads: one shares a local image
 * file, one shares fixed text, image and links, and one takes its title, text, image and link from
 * the caller. Each call initializes ShareSDK, builds a new OnekeyShare, turns off SSO during
 * authorization, sets the content and shows it, so no state is kept between calls.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class ShareUtil {

    /**
     * 分享本地图片
     *
     * @param context
     * @param localImgPath 本地图片绝对路径
     */
    public static void share(Context context, String localImgPath) {
        // Initialization runs on every call, before the OnekeyShare is built, so callers need no
        // separate setup step.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(localImgPath);
        oks.show(context);
    }

    public static void share(Context context) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("我是分享标题");
        // text是分享文本
        oks.setText("我是分享文本，啦啦啦~http://share.example/");
        oks.setImageUrl("http://images.example/CYSJ_02.jpg");
        // url
        oks.setUrl("http://sharesdk.cn");
        oks.setTitleUrl("http://www.baidu.com");
        // 启动分享GUI
        oks.show(context);
    }


    /**
     * The title also fills the site name, and Url fills three fields: the title link, the content
     * link and the site link.
     */
    public static void share(Context context, String tittle, String text, String ImageUrl, String Url) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(tittle);
        oks.setTitleUrl(Url);

        // text是分享文本
        oks.setText(text);
        oks.setImageUrl(ImageUrl);
        oks.setUrl(Url);
        // site是分享此内容的网站名称
        oks.setSite(tittle);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(Url);
        oks.show(context);
    }

}
