package com.pedro.library;

public final class R {

  private R() {

  }

  public static final class attr {

    public static int aspectRatioMode = 2130968635;
    public static int isFlipHorizontal = 2130969157;
    public static int isFlipVertical = 2130969158;

    private attr() {

    }
  }

  public static final class id {

    public static int adjust = 2131296345;
    public static int fill = 2131296536;
    public static int none = 2131296711;

    private id() {

    }
  }

  public static final class styleable {

    public static int[] OpenGlView = {2130968635, 2130969157, 2130969158};
    public static int OpenGlView_aspectRatioMode;
    public static int OpenGlView_isFlipHorizontal = 1;
    public static int OpenGlView_isFlipVertical = 2;

    private styleable() {

    }
  }
}
