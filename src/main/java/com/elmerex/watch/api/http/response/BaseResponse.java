/*
 * Holds a lookup table shared by response classes that maps the code strings the server returns to
 * Chinese messages for display. The map is static and built once when the class loads. It covers
 * failure codes as well as success codes, such as the entry for a completed operation. Subclasses
 * read it directly, as UserLoginResponse.getMsgString does.
 */
package com.elmerex.watch.api.http.response;

import java.util.HashMap;
import java.util.Map;

public class BaseResponse {
    /**
     * Built by double-brace initialization: an anonymous HashMap subclass whose initializer block
     * runs the puts. The map stays mutable, so a put anywhere changes lookups for every caller.
     * Keys match only as exact strings, so an Integer key or padded text finds nothing.
     */
    public static final Map<String, String> ERROR_MSG_STRING = new HashMap<String, String>(){
        {
            this.put("", "未知错误");
            this.put("10010", "参数错误");
            this.put("10011", "密码错误");
            this.put("10012", "手机号不存在");
            this.put("10013", "token不存在");
            this.put("10014", "您的账号在另一台设备登录");
            this.put("10015", "验证码无效");
            this.put("10016", "session过期");
            this.put("10017", "验证码发送失败");
            this.put("10020", "用户不存在");
            this.put("10021", "imei号不存在");
            this.put("10023", "关系值不存在");
            this.put("10024", "家庭圈不存在");
            this.put("10025", "提醒不存在");
            this.put("10030", "json参数解析错误");
            this.put("10031", "服务器未知错误");
            this.put("10040", "用户所选关系与现有家庭圈冲突");
            this.put("10041", "家庭圈普通成员没有权限");
            this.put("10042", "家庭圈内已有该宝贝");
            this.put("10043", "该宝贝为其他家庭圈的宝贝");
            this.put("10050", "不能修改非当天目标或数据");
            this.put("10070", "手表不在线");
            this.put("10071", "请求手表操作超时");
            this.put("10080", "该邮箱已被注册");
            this.put("10081", "邮箱不存在");
            this.put("20000", "操作成功");
            this.put("20001", "用户已存在");
            this.put("20002", "修改用户信息成功");
            this.put("20003", "需要管理员审核");
        }
    };
}
