package com.ixrator.gunhockey.lib;

public final class R {
  public static final class drawable {
    public static final int gun_hockey=0x7f020000;
  }
  public static final class string {
    public static final int app_name=0x7f040000;
    public static final int flurry_key=0x7f040001;
  }
  public static final class style {
    public final static int AppTheme = 0x7f050000;
  }
}
