/*
 * Carries a mini-program token through authentication. The first constructor builds an
 * unauthenticated request holding only the token and a verify flag. The second builds an
 * authenticated result whose details and principal are the user details.
 */
package cn.elmevia.security.web.wechat.auth;

import cn.elmevia.security.web.wechat.entity.WeChatMiniProgramUserDetails;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class WeChatMiniProgramAuthenticationToken extends AbstractAuthenticationToken {

    private String credentials;
    private boolean verify;

    public WeChatMiniProgramAuthenticationToken(String token, boolean verify) {
        super(null);
        this.credentials = token;
        this.verify = verify;
    }

    /**
     * Authorities go to the superclass before setAuthenticated(true) marks the token as
     * authenticated. The verify flag stays false on this path.
     */
    public WeChatMiniProgramAuthenticationToken(String token, WeChatMiniProgramUserDetails weChatMiniProgramUserDetails) {
        super(weChatMiniProgramUserDetails.getAuthorities());
        this.credentials = token;
        super.setDetails(weChatMiniProgramUserDetails);
        super.setAuthenticated(true);
    }

    public boolean isVerify() {
        return verify;
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public Object getPrincipal() {
        // The principal is the details object, so it is null until the second constructor or a
        // setDetails call fills it.
        return super.getDetails();
    }
}
