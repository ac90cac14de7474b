// Part of the content server stand-in (stubs/server), which stands in for the app's content server:
// the placeholder files and store pages it serves.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Placeholder files the catalog links to (pictures, media, game APKs, picture-book zips), made in
 * code, and the HTML of the store pages.
 */
final class StubFiles {

    /** Pay buttons of the store: the app's JavaScript bridge name and the order's pay type. */
    private static final String[][] PAY_CHANNELS = {{"AliPay", "alipay"}, {"WXPay", "wxpay"}, {"PayPal", "paypal"},
            {"Fortumo", "fortumo"}, {"HuaweiPay", "huaweipay"}, {"GooglePay", "googlepay"}};

    private StubFiles() {
    }

    /** Bytes of "files/" + aPath, or null when there is no such file. */
    static byte[] file(Catalog aCatalog, String aPath) throws IOException {
        if (aPath.startsWith("img/") && aPath.endsWith(".png")) {
            boolean lPortrait = aPath.endsWith("_v.png");
            return png(aPath, lPortrait ? 48 : 64, lPortrait ? 64 : 48);
        } else if (aPath.startsWith("media/") && aPath.endsWith(".mp3")) {
            return mp3();
        } else if (aPath.startsWith("media/") && aPath.endsWith(".mp4")) {
            return mp4();
        } else if (aPath.startsWith("apk/") && aPath.endsWith(".apk")) {
            return zip(new String[]{"placeholder.txt"},
                    new byte[][]{("Placeholder game package " + aPath.substring(4)).getBytes(StandardCharsets.UTF_8)});
        } else if (aPath.matches("book/\\d+\\.zip")) {
            JSONObject lBook = aCatalog.item(Integer.parseInt(aPath.substring(5, aPath.length() - 4)));
            return lBook == null || lBook.getIntValue("category_id") != 62 ? null : book(lBook);
        }
        return null;
    }

    static String contentType(String aPath) {
        if (aPath.endsWith(".png")) {
            return "image/png";
        } else if (aPath.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (aPath.endsWith(".mp4")) {
            return "video/mp4";
        } else if (aPath.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/zip";
    }

    /** A picture book: "1.txt" (the readers' BookBean) with its page pictures, subtitles and narration. */
    static byte[] book(JSONObject aBook) throws IOException {
        int lPages = aBook.getIntValue("pages");
        boolean lNarrated = aBook.getIntValue("narrated") == 1;
        boolean lPortrait = aBook.getIntValue("direction") == 1;
        JSONArray lData = new JSONArray();
        String[] lNames = new String[lPages * 3 + 1];
        byte[][] lContents = new byte[lNames.length][];
        for (int i = 1; i <= lPages; i++) {
            JSONObject lPage = Catalog.obj("background", "p" + i + ".png", "subTitle2", "t" + i + ".png");
            lNames[i * 3 - 3] = "p" + i + ".png";
            lContents[i * 3 - 3] = png(Catalog.pageImage(aBook, i), lPortrait ? 48 : 64, lPortrait ? 64 : 48);
            lNames[i * 3 - 2] = "t" + i + ".png";
            lContents[i * 3 - 2] = png("subtitle-" + i, 64, 12);
            lNames[i * 3 - 1] = "p" + i + ".mp3";
            lContents[i * 3 - 1] = mp3();
            if (lNarrated) {
                lPage.put("mp3File", "p" + i + ".mp3");
                lPage.put("second", "1500");
            }
            lData.add(lPage);
        }
        lNames[lNames.length - 1] = "1.txt";
        lContents[lNames.length - 1] = Catalog.obj("video", lNarrated ? "1" : "0", "data", lData).toJSONString()
                .getBytes(StandardCharsets.UTF_8);
        return zip(lNames, lContents);
    }

    static byte[] zip(String[] aNames, byte[][] aContents) throws IOException {
        ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
        ZipOutputStream lZip = new ZipOutputStream(lBytes);
        for (int i = 0; i < aNames.length; i++) {
            lZip.putNextEntry(new ZipEntry(aNames[i]));
            lZip.write(aContents[i]);
            lZip.closeEntry();
        }
        lZip.close();
        return lBytes.toByteArray();
    }

    /** A PNG of aW x aH: a colour taken from aName with a lighter square in the middle. */
    static byte[] png(String aName, int aW, int aH) throws IOException {
        int lHash = aName.hashCode();
        int[] lColour = {64 + (lHash & 0x7F), 64 + ((lHash >> 8) & 0x7F), 64 + ((lHash >> 16) & 0x7F)};
        ByteArrayOutputStream lRaw = new ByteArrayOutputStream();
        DeflaterOutputStream lDeflate = new DeflaterOutputStream(lRaw);
        for (int y = 0; y < aH; y++) {
            lDeflate.write(0);
            for (int x = 0; x < aW; x++) {
                boolean lInner = Math.abs(x - aW / 2) < aW / 4 && Math.abs(y - aH / 2) < aH / 4;
                for (int lChannel : lColour) {
                    lDeflate.write(lInner ? (lChannel + 255) / 2 : lChannel);
                }
            }
        }
        lDeflate.close();
        ByteArrayOutputStream lHeader = new ByteArrayOutputStream();
        DataOutputStream lHeaderData = new DataOutputStream(lHeader);
        lHeaderData.writeInt(aW);
        lHeaderData.writeInt(aH);
        lHeaderData.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream lPng = new ByteArrayOutputStream();
        DataOutputStream lOut = new DataOutputStream(lPng);
        lOut.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(lOut, "IHDR", lHeader.toByteArray());
        chunk(lOut, "IDAT", lRaw.toByteArray());
        chunk(lOut, "IEND", new byte[0]);
        return lPng.toByteArray();
    }

    private static void chunk(DataOutputStream aOut, String aType, byte[] aData) throws IOException {
        byte[] lType = aType.getBytes(StandardCharsets.US_ASCII);
        CRC32 lCrc = new CRC32();
        lCrc.update(lType);
        lCrc.update(aData);
        aOut.writeInt(aData.length);
        aOut.write(lType);
        aOut.write(aData);
        aOut.writeInt((int) lCrc.getValue());
    }

    /** About a quarter second of silence: ten MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
    static byte[] mp3() {
        byte[] lBytes = new byte[417 * 10];
        for (int i = 0; i < lBytes.length; i += 417) {
            lBytes[i] = (byte) 0xFF;
            lBytes[i + 1] = (byte) 0xFB;
            lBytes[i + 2] = (byte) 0x90;
            lBytes[i + 3] = (byte) 0xC0;
        }
        return lBytes;
    }

    /** Placeholder video: an MP4 "ftyp" box and a "free" box, no tracks. */
    static byte[] mp4() {
        byte[] lBytes = new byte[64];
        byte[] lHead = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0, 40, 'f', 'r', 'e', 'e'};
        System.arraycopy(lHead, 0, lBytes, 0, lHead.length);
        return lBytes;
    }

    /** The store's list page; aLinks holds {href, name, price} rows. */
    static String storeList(Iterable<String[]> aLinks) {
        StringBuilder lBody = new StringBuilder("<h1>商店 Store</h1><ul>");
        for (String[] lLink : aLinks) {
            lBody.append("<li><a href=\"").append(esc(lLink[0])).append("\">").append(esc(lLink[1]))
                    .append("</a> <b>").append(esc(lLink[2])).append("</b></li>");
        }
        return page("商店 Store", lBody.append("</ul>").toString(), "");
    }

    /**
     * A product page. aOpenJs (a call on the app's bridge) is shown when the product is owned;
     * otherwise a sign-in button (no session) or the pay buttons, which fetch an order from
     * aOrderUrl and hand it to the bridge's call(channel, order).
     */
    static String storeDetail(String aName, String aPicture, String aPrice, String aOpenJs, boolean aSignedIn,
                              String aReloginPath, String aOrderUrl) {
        StringBuilder lBody = new StringBuilder("<h1>").append(esc(aName)).append("</h1><img src=\"")
                .append(esc(aPicture)).append("\" width=\"240\"><p>").append(esc(aPrice)).append("</p>");
        if (aOpenJs != null) {
            lBody.append("<button id=\"open\" onclick=\"").append(esc(aOpenJs)).append("\">打开 Open</button>");
        } else if (!aSignedIn) {
            lBody.append("<button id=\"login\" onclick=\"Android.call('Login','").append(esc(aReloginPath))
                    .append("')\">登录购买 Sign in to buy</button>");
        } else {
            lBody.append("<button id=\"buy\" onclick=\"dialog(true)\">购买 Buy</button><div id=\"pay\" style=\"display:none\">");
            for (String[] lChannel : PAY_CHANNELS) {
                lBody.append("<button onclick=\"pay('").append(lChannel[0]).append("','").append(lChannel[1]).append("')\">")
                        .append(lChannel[0]).append("</button>");
            }
            lBody.append("<button onclick=\"dialog(false)\">取消 Cancel</button><p id=\"msg\"></p></div>");
        }
        String lScript = "var ORDER='" + aOrderUrl + "';"
                + "function dialog(s){document.getElementById('pay').style.display=s?'block':'none';Android.call('Dialog',s?'1':'0');}"
                + "function pay(bs,type){var x=new XMLHttpRequest();x.open('GET',ORDER+'&pay_type='+type);"
                + "x.onload=function(){var r=JSON.parse(x.responseText);"
                + "if(r.flag!=1){document.getElementById('msg').textContent=r.msg;return;}dialog(false);"
                + "Android.call(bs,bs=='AliPay'?r.data.rsa_str:JSON.stringify(r.data.rsa_obj));};x.send();}";
        return page(aName, lBody.toString(), lScript);
    }

    private static String page(String aTitle, String aBody, String aScript) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(aTitle) + "</title><script>" + aScript + "</script></head><body>" + aBody + "</body></html>";
    }

    private static String esc(String aText) {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
