package ir.pelrefen.app;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131034168;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165280;
    public static int ic_launcher_foreground = 2131165281;
    public static int ic_stat_gam = 2131165282;
    public static int splash = 2131165298;
    public static int widget_background = 2131165302;
    public static int widget_brand_bg = 2131165303;
    public static int widget_chip_off = 2131165304;
    public static int widget_chip_on = 2131165305;
    public static int widget_dot_weak = 2131165306;
    public static int widget_progress = 2131165307;

    private drawable() {}
  }

  public static final class id {
    public static int focus_b1 = 2131230812;
    public static int focus_b2 = 2131230813;
    public static int focus_b3 = 2131230814;
    public static int focus_line = 2131230815;
    public static int focus_root = 2131230816;
    public static int focus_title = 2131230817;
    public static int habits_footer = 2131230821;
    public static int habits_line1 = 2131230822;
    public static int habits_line2 = 2131230823;
    public static int habits_line3 = 2131230824;
    public static int habits_line4 = 2131230825;
    public static int habits_root = 2131230826;
    public static int habits_title = 2131230827;
    public static int life_delta = 2131230838;
    public static int life_root = 2131230839;
    public static int life_score = 2131230840;
    public static int life_title = 2131230841;
    public static int life_weak1 = 2131230842;
    public static int life_weak2 = 2131230843;
    public static int life_wheel = 2131230844;
    public static int widget_footer = 2131230935;
    public static int widget_line1 = 2131230936;
    public static int widget_line2 = 2131230937;
    public static int widget_line3 = 2131230938;
    public static int widget_progress = 2131230939;
    public static int widget_root = 2131230940;
    public static int widget_title = 2131230941;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;
    public static int widget_focus = 2131427373;
    public static int widget_habits = 2131427374;
    public static int widget_life = 2131427375;
    public static int widget_today = 2131427376;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_foreground = 2131492865;
    public static int ic_launcher_round = 2131492866;

    private mipmap() {}
  }

  public static final class raw {
    public static int gam_alarm = 2131558400;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131623964;
    public static int custom_url_scheme = 2131623972;
    public static int package_name = 2131623974;
    public static int title_activity_main = 2131623977;
    public static int widget_description = 2131623978;
    public static int widget_empty_footer = 2131623979;
    public static int widget_empty_title = 2131623980;
    public static int widget_focus_description = 2131623981;
    public static int widget_focus_empty = 2131623982;
    public static int widget_habits_description = 2131623983;
    public static int widget_habits_empty = 2131623984;
    public static int widget_life_description = 2131623985;
    public static int widget_life_empty = 2131623986;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131689477;
    public static int AppTheme_NoActionBar = 2131689478;
    public static int AppTheme_NoActionBarLaunch = 2131689479;
    public static int WidgetChip = 2131689836;
    public static int WidgetLine = 2131689837;
    public static int WidgetWeak = 2131689838;

    private style() {}
  }

  public static final class xml {
    public static int config = 2131820544;
    public static int file_paths = 2131820545;
    public static int widget_focus_info = 2131820547;
    public static int widget_habits_info = 2131820548;
    public static int widget_life_info = 2131820549;
    public static int widget_today_info = 2131820550;

    private xml() {}
  }
}
