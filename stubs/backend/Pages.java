package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The web pages the app opens, served by the backend stand-in as plain pages, and the placeholder
 * head that accounts' avatars point at.
 */
class Pages {

    static final String AVATAR = "/avatar.png";

    static String page(Backend backend, String path) {
        switch (path) {
            case "/protocol/android_register.php":
                return html("用户注册协议", "<p>欢迎使用本应用。注册即表示您同意遵守本协议。</p>");
            case "/welfare/taolu.html":
                return html("福利", "<p>每日福利</p>"
                        + "<button onclick=\"welverex.showToast('签到成功')\">签到</button>");
            case "/protocol/android_vip.php":
                return html("会员服务协议", "<p>会员服务自支付完成之日起生效，有效期内可享受会员特权，到期后需续费。</p>");
            default:
                return null;
        }
    }

    /**
     * The placeholder head: a plain square of one colour, as PNG.
     */
    static byte[] avatar() throws IOException {
        return square(0xFF8FA8E0);
    }

    /**
     * A plain square of the given colour, as PNG.
     */
    static byte[] square(int color) throws IOException {
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, color);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }
}
