package com.tellenix.godthings;

public final class R {
  private R() {}
  public static final class drawable {
    private drawable() {}
    public static int copper_sunrise = 2131099667;
    public static int ic_community = 2131099670;
    public static int ic_fire = 2131099671;
    public static int ic_instagram = 2131099672;
    public static int ic_profile = 2131099673;
    public static int ic_request = 2131099674;
    public static int ic_result = 2131099675;
    public static int ic_vote = 2131099676;
    public static int ic_youtube = 2131099677;
    public static int icon = 2131099678;
  }
}
