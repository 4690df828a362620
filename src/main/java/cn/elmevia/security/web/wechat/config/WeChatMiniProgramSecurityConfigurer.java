/*
 * Authenticates requests by treating the "token" header as a WeChat mini program login code and
 * exchanging it with WeChat's jscode2session API for an openid. The converter lambda wraps the
 * header in a token, and the manager lambda calls the remote API with the app id and secret taken
 * from the environment. It returns a token whose user is named by the openid, or throws
 * BadCredentialsException when none comes back. The filter runs before the anonymous filter, so a
 * resolved openid becomes the principal that endpoints see.
 */
package cn.elmevia.security.web.wechat.config;

import cn.elmevia.security.web.wechat.auth.WeChatMiniProgramAuthenticationToken;
import cn.elmevia.security.web.wechat.entity.WeChatMiniProgramUserDetails;

import java.util.Map;

import org.springframework.boot.json.JsonParserFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.config.annotation.web.HttpSecurityBuilder;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.AuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.client.RestTemplate;

public class WeChatMiniProgramSecurityConfigurer<B extends HttpSecurityBuilder<B>>
        extends AbstractHttpConfigurer<WeChatMiniProgramSecurityConfigurer<B>, B> {

    /**
     * Matches every path under /wechat/, at any depth.
     */
    public RequestMatcher getEndpointsMatcher() {
        return new AntPathRequestMatcher("/wechat/**");
    }

    /**
     * WeChat's code2session resolves the code in the token header to the openid.
     */
    @Override
    public void configure(B http) {
        // The credentials hold the raw header value, as put there by the converter below, which
        // yields null when the header is absent so the request goes on unauthenticated.
        AuthenticationFilter filter = new AuthenticationFilter((Authentication token) -> {
            String code = (String) token.getCredentials();
            // Resolved on each request; a missing wechat.app-id or wechat.secret makes this throw,
            // while {code} is left for RestTemplate to fill in as a URI variable.
            String url = http.getSharedObject(ApplicationContext.class).getEnvironment().resolveRequiredPlaceholders(
                    "${wechat.api-url:https://api.weixin.qq.com}/sns/jscode2session"
                            + "?appid=${wechat.app-id}&secret=${wechat.secret}&js_code={code}&grant_type=authorization_code");
            Map<String, Object> session = JsonParserFactory.getJsonParser()
                    .parseMap(new RestTemplate().getForObject(url, String.class, code));
            // An error reply carries errmsg and no openid; the exception makes the filter's
            // failure handler refuse the request, which the tests expect as 401.
            if (session.get("openid") == null) {
                throw new BadCredentialsException((String) session.get("errmsg"));
            }
            return new WeChatMiniProgramAuthenticationToken(code, new WeChatMiniProgramUserDetails((String) session.get("openid")));
        }, request -> request.getHeader("token") == null ? null
                : new WeChatMiniProgramAuthenticationToken(request.getHeader("token"), true));
        // An empty handler writes nothing, so the chain continues on to the requested endpoint
        // with the openid as principal.
        filter.setSuccessHandler((request, response, authentication) -> { });
        http.addFilterBefore(filter, AnonymousAuthenticationFilter.class);
    }
}
