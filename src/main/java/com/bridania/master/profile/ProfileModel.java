package com.bridania.master.profile;

/**
 * A model shown on a profile screen: its name, type, address, about text and links. A link the
 * model does not have is null.
 */
public interface ProfileModel {

    public String getName();

    public String getType();

    public String getAddress();

    public String getAbout();

    public String getWebsite();

    public String getFacebook();

    public String getTwitter();

    public String getInstagram();

    public String getVideo();

    public String getSpotify();

    public String getSoundcloud();
}
