package ir.melderel.billingclient;

public final class R {
  private R() {}

  public static final class color {
    public static int logo_type_color=0x7f06008d;

    private color() {}
  }

  public static final class dimen {
    public static int bottom_dialog_horizontal_margin=0x7f070052;

    private dimen() {}
  }

  public static final class drawable {
    public static int button_bg=0x7f080097;

    public static int ic_logo_gradient=0x7f080115;

    public static int payment_logo_type=0x7f0801c7;

    private drawable() {}
  }

  public static final class font {
    public static int iransans=0x7f090006;

    private font() {}
  }

  public static final class id {
    public static int btnInstall=0x7f0a0080;

    public static int header_divider=0x7f0a0121;

    public static int layout=0x7f0a013e;

    public static int logo=0x7f0a0149;

    public static int logo_type=0x7f0a014a;

    public static int text=0x7f0a0227;

    private id() {}
  }

  public static final class layout {
    public static int activity=0x7f0d001c;

    public static int dialog=0x7f0d0030;

    private layout() {}
  }

  public static final class string {
    public static int dialog_botton_text=0x7f12004e;

    public static int dialog_text=0x7f12004f;

    public static int error_browser_not_found=0x7f120052;

    private string() {}
  }

  public static final class style {
    public static int Theme_Transparent=0x7f13029e;

    private style() {}
  }
}
