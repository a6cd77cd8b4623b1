// Stand-in for the ad SDK's string decoder, so that OptionClickListener compiles: it decodes
// nothing and hands its argument back unchanged.
package com.soldafen;

public class StringDecoder {

    public String hexDecode(String text) {
        return text;
    }
}
