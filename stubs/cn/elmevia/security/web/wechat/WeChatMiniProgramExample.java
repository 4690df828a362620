package cn.elmevia.security.web.wechat;

import java.security.Principal;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example host of one mini program endpoint, beside a stand-in for WeChat's code2session.
 */
@SpringBootApplication
@RestController
public class WeChatMiniProgramExample {

    @RequestMapping("/wechat/openid")
    public String openId(Principal principal) {
        return principal.getName();
    }

    @RequestMapping("/sns/jscode2session")
    public String code2Session(String js_code) {
        // Unlike WeChat, ignores appid and secret; any non-blank code yields openid "o" plus the
        // code.
        return js_code.isBlank() ? "{\"errmsg\":\"invalid code\"}" : "{\"openid\":\"o" + js_code + "\"}";
    }

    public static void main(String[] args) {
        SpringApplication.run(WeChatMiniProgramExample.class, args);
    }
}
