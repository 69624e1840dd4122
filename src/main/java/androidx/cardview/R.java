package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static int cardBackgroundColor = 2130772081;

    public static int cardCornerRadius = 2130772082;

    public static int cardElevation = 2130772083;

    public static int cardMaxElevation = 2130772084;

    public static int cardPreventCornerOverlap = 2130772085;

    public static int cardUseCompatPadding = 2130772086;

    public static int cardViewStyle = 2130772087;

    public static int contentPadding = 2130772165;

    public static int contentPaddingBottom = 2130772166;

    public static int contentPaddingLeft = 2130772167;

    public static int contentPaddingRight = 2130772168;

    public static int contentPaddingTop = 2130772169;

    private attr() {}
  }

  public static final class color {
    public static int cardview_dark_background = 2131034182;

    public static int cardview_light_background = 2131034183;

    public static int cardview_shadow_end_color = 2131034184;

    public static int cardview_shadow_start_color = 2131034185;

    private color() {}
  }

  public static final class dimen {
    public static int cardview_compat_inset_shadow = 2131099841;

    public static int cardview_default_elevation = 2131099842;

    public static int cardview_default_radius = 2131099843;

    private dimen() {}
  }

  public static final class style {
    public static int Base_CardView = 2131886101;

    public static int CardView = 2131886286;

    public static int CardView_Dark = 2131886287;

    public static int CardView_Light = 2131886288;

    private style() {}
  }

  public static final class styleable {
    public static int[] CardView = new int[]{16843071, 16843072, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772165, 2130772166, 2130772167, 2130772168, 2130772169};

    public static int CardView_android_minHeight = 1;

    public static int CardView_android_minWidth = 0;

    public static int CardView_cardBackgroundColor = 2;

    public static int CardView_cardCornerRadius = 3;

    public static int CardView_cardElevation = 4;

    public static int CardView_cardMaxElevation = 5;

    public static int CardView_cardPreventCornerOverlap = 6;

    public static int CardView_cardUseCompatPadding = 7;

    public static int CardView_contentPadding = 8;

    public static int CardView_contentPaddingBottom = 9;

    public static int CardView_contentPaddingLeft = 10;

    public static int CardView_contentPaddingRight = 11;

    public static int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
