/*
 * Holds app-wide static data: a selected key that callers can set, and a fixed table of string
 * codes arranged in pairs. Every field is public or static and none is final, so all screens read
 * the same values and any code can reassign one, with the change seen everywhere in the process.
 * MainActivity reads pairs 03/04 through 09/10: the odd-numbered field of a pair goes into an
 * intent as the "YourKeyName" extra and the even-numbered one as the "product" extra.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.Application;

public class DigiApplication extends Application {
    /**
     * Starts as null and is written only through setSelectedKey. Being static, it keeps its value
     * for the life of the process and is shared by every caller rather than held per screen.
     */
    private static String selectedKey;

    /**
     * Each pair is an odd-numbered field followed by the next even-numbered one. Values are
     * Strings, so callers pass them on as text extras without parsing. The odd-numbered values
     * repeat across pairs, for example "30" in 05, 15, 23, 31 and 41, while every even-numbered
     * value listed here is different, so only the second value of a pair tells pairs apart.
     */
    public static String productCode01 = "5";
    public static String productCode02 = "29";

    public static String productCode03 = "10";
    public static String productCode04 = "30";

    public static String productCode05 = "30";
    public static String productCode06 = "31";

    public static String productCode07 = "50";
    public static String productCode08 = "32";

    public static String productCode09 = "100";
    public static String productCode10 = "33";

    public static String productCode11 = "5";
    public static String productCode12 = "23";

    public static String productCode13 = "10";
    public static String productCode14 = "24";

    public static String productCode15 = "30";
    public static String productCode16 = "26";

    public static String productCode17 = "60";
    public static String productCode18 = "27";

    public static String productCode19 = "100";
    public static String productCode20 = "28";

    public static String productCode21 = "10";
    public static String productCode22 = "69";

    public static String productCode23 = "30";
    public static String productCode24 = "73";

    public static String productCode25 = "50";
    public static String productCode26 = "74";

    public static String productCode27 = "100";
    public static String productCode28 = "75";

    public static String productCode29 = "10";
    /**
     * The even-numbered values do not rise steadily through the table: 9577 to 9579 come here, and
     * the next pair drops back to 40, so nothing may rely on their order.
     */
    public static String productCode30 = "9577";

    public static String productCode31 = "30";
    public static String productCode32 = "9578";

    public static String productCode33 = "50";
    public static String productCode34 = "9579";

    public static String productCode35 = "5";
    public static String productCode36 = "40";

    public static String productCode37 = "10";
    public static String productCode38 = "41";

    public static String productCode39 = "20";
    public static String productCode40 = "46";

    public static String productCode41 = "30";
    public static String productCode42 = "48";

    public static String productCode43 = "50";
    public static String productCode44 = "49";

    public static String productCode45 = "80";
    public static String productCode46 = "54";

    public static String productCode47 = "100";
    public static String productCode48 = "56";

    public static String productCode49 = "10";
    public static String productCode50 = "58";

    public static String productCode51 = "20";
    public static String productCode52 = "59";

    public static String productCode53 = "30";
    public static String productCode54 = "64";

    public static String productCode55 = "50";
    public static String productCode56 = "65";

    public static String productCode57 = "10";
    public static String productCode58 = "36";

    public static String productCode59 = "30";
    public static String productCode60 = "37";

    public static String productCode61 = "50";
    public static String productCode62 = "38";

    public static String productCode63 = "100";
    public static String productCode64 = "39";


    public static String productCode65 = "5";
    public static String productCode66 = "94";

    public static String productCode67 = "10";
    public static String productCode68 = "95";

    public static String productCode69 = "30";
    public static String productCode70 = "96";

    public static String productCode71 = "50";
    public static String productCode72 = "97";

    public static String productCode73 = "10";
    public static String productCode74 = "104";

    public static String productCode75 = "30";
    public static String productCode76 = "105";

    public static String productCode77 = "50";
    public static String productCode78 = "106";

    public static String productCode79 = "10";
    public static String productCode80 = "107";

    public static String productCode81 = "30";
    public static String productCode82 = "108";

    public static String productCode83 = "50";
    public static String productCode84 = "109";

    /**
     * Overwrites the single static slot with no checks, so null or an empty string is stored as
     * given, and when several callers set it the last one wins.
     */
    public static void setSelectedKey(String keyPara) {
        selectedKey = keyPara;
    }


}
