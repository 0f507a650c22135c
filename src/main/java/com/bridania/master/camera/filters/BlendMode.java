/*
 * Maps the integer blend-mode ids stored with overlays to enum constants. getBlendMode returns
 * null for any id not listed, and Overlay and Filter use that null to treat a blend mode as
 * unsupported.
 */
package com.bridania.master.camera.filters;

public enum BlendMode {
    Divide(-999),
    Normal(1),
    Multiply(2),
    Screen(3),
    Overlay(4),
    Darken(5),
    Lighten(6),
    ColorDodge(7),
    Hue(13),
    Color(15);

    private static final String TAG = "BlendMode";

    private int value;
    BlendMode(int valueIn){
        value = valueIn;
    }

    /**
     * Compares the id with each of the ten constants in turn. An id that falls between listed
     * values, such as 8 or 14, matches nothing and yields null, as does any other unlisted id.
     */
    public static BlendMode getBlendMode(int blendModeId){
        if(blendModeId == Divide.value){
            return Divide;
        }
        if(blendModeId == Normal.value){
            return Normal;
        }
        if(blendModeId == Multiply.value){
            return Multiply;
        }
        if(blendModeId == Screen.value){
            return Screen;
        }
        if(blendModeId == Overlay.value){
            return Overlay;
        }
        if(blendModeId == Darken.value){
            return Darken;
        }
        if(blendModeId == Lighten.value){
            return Lighten;
        }
        if(blendModeId == ColorDodge.value){
            return ColorDodge;
        }
        if(blendModeId == Hue.value){
            return Hue;
        }
        if(blendModeId == Color.value){
            return Color;
        }

        new StringBuilder().append("Illegal BlendMode requested ").append(blendModeId).append(". Returning NULL");

        return null;
    }
}
