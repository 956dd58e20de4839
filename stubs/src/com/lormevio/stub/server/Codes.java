package com.lormevio.stub.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 应用后台替身的短信验证码与图片验证码：每次请求生成新的码并存下，打印到服务器的输出（用户从那里读到它），
 * 之后的提交与存下的码比对。图片验证码是按存下的码画出的 PNG。
 */
final class Codes {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sent = new HashMap<>();

    /**
     * 给手机号发一条短信验证码（6 位）
     */
    String sendSms(String mobile, String purpose) {
        String code = digits(6);
        sent.put("sms:" + mobile, code);
        System.out.println("[stand-in] 短信验证码（" + purpose + "）发送至 " + mobile + "：" + code);
        return code;
    }

    /**
     * 为一个会话（或设备）画一张新的图片验证码（4 位）
     */
    byte[] captcha(String owner) {
        String code = digits(4);
        sent.put("captcha:" + owner, code);
        System.out.println("[stand-in] 图片验证码（" + owner + "）：" + code);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code, 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    boolean checkSms(String mobile, String code) {
        return code != null && code.equals(sent.get("sms:" + mobile));
    }

    boolean checkCaptcha(String owner, String code) {
        return code != null && code.equals(sent.get("captcha:" + owner));
    }

    /**
     * 最后一次发到该手机号的短信验证码，没有为 null
     */
    String lastSms(String mobile) {
        return sent.get("sms:" + mobile);
    }

    /**
     * 最后一次画给该会话的图片验证码，没有为 null
     */
    String lastCaptcha(String owner) {
        return sent.get("captcha:" + owner);
    }

    private String digits(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }
}
