/*
 * Builds the highest-precedence security filter chain from the endpoint matcher supplied by the
 * mini-program configurer. That one matcher limits which requests the chain handles, requires
 * authentication on them and exempts them from CSRF checks. The configurer is then applied to the
 * same HttpSecurity.
 */
package cn.elmevia.security.web.wechat.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.CsrfConfigurer;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.RequestMatcher;

@Configuration(proxyBeanMethods = false)
public class WeChatMiniProgramSecurityConfiguration {

    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public SecurityFilterChain authorizationServerSecurityFilterChain(HttpSecurity http) throws Exception {
        WeChatMiniProgramSecurityConfigurer<HttpSecurity> configurer = new WeChatMiniProgramSecurityConfigurer<>();
        // The matcher is read from the configurer before it is applied. This keeps chain scope,
        // authorization and CSRF exemption on one set of endpoints.
        RequestMatcher endpointsMatcher = configurer.getEndpointsMatcher();

        http
                .requestMatcher(endpointsMatcher)
                .authorizeRequests((ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry authorizeRequests) ->
                        authorizeRequests
                                .requestMatchers(endpointsMatcher)
                                .authenticated()
                )
                .csrf((CsrfConfigurer<HttpSecurity> csrf) -> csrf.ignoringRequestMatchers(endpointsMatcher))
                .apply(configurer);

        // Building runs the applied configurer, so apply must come before this call.
        return http.build();
    }
}
