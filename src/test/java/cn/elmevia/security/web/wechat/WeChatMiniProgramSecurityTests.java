/*
 * Starts the application on a random port and posts to /wechat/openid with different token
 * headers, checking the HTTP response for each.
 */
package cn.elmevia.security.web.wechat;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WeChatMiniProgramSecurityTests {

    @Autowired
    private TestRestTemplate rest;

    private ResponseEntity<String> post(String... token) {
        return rest.exchange(RequestEntity.post("/wechat/openid").header("token", token).build(), String.class);
    }

    @Test
    void codeResolvesToOpenIdAndBadOrMissingTokenIsRefused() {
        // "alice" goes to the code2session endpoint, which answers with openid "oalice", and the
        // endpoint echoes the principal's name.
        assertThat(post("alice").getBody()).isEqualTo("oalice");
        // A blank code gets an errmsg with no openid, so authentication fails with 401.
        assertThat(post(" ").getStatusCodeValue()).isEqualTo(401);
        // With no token there is nothing to authenticate, so access is forbidden rather than
        // refused as bad credentials.
        assertThat(post().getStatusCodeValue()).isEqualTo(403);
    }
}
