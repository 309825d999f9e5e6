package com.example;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f040002;

    public static int purple_200=0x7f04001f;

    public static int purple_500=0x7f040020;

    public static int purple_700=0x7f040021;

    public static int teal_200=0x7f040023;

    public static int teal_700=0x7f040024;

    public static int white=0x7f040027;
  }

  public static final class drawable {
    private drawable() {}

    public static int cover_concert=0x7f06002b;

    public static int cover_default=0x7f06002c;

    public static int cover_headphones=0x7f06002d;

    public static int cover_piano=0x7f06002e;

    public static int cover_synth=0x7f06002f;

    public static int cover_vinyl=0x7f060030;

    public static int cover_waveform=0x7f060031;

    public static int ic_launcher_background=0x7f06008b;

    public static int ic_launcher_foreground=0x7f06008c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f0b0000;

    public static int ic_launcher_round=0x7f0b0001;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f0d0001;

    public static int google_app_id=0x7f0d006a;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication=0x7f0e0030;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f100000;

    public static int data_extraction_rules=0x7f100001;

    public static int network_security_config=0x7f100004;
  }
}
