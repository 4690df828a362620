/*
 * Turns an openid into a Spring Security User named by it, with an empty password and no
 * authorities.
 */
package cn.elmevia.security.web.wechat.entity;

import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;

public class WeChatMiniProgramUserDetails extends User {

    public WeChatMiniProgramUserDetails(String openId) {
        super(openId, "", AuthorityUtils.NO_AUTHORITIES);
    }
}
