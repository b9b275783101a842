package com.talderex.portaltwobattery;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appicon=0x7f020000;
        public static final int batterybg1=0x7f020001;
        public static final int batterybg10=0x7f020002;
        public static final int batterybg11=0x7f020003;
        public static final int batterybg12=0x7f020004;
        public static final int batterybg13=0x7f020005;
        public static final int batterybg14=0x7f020006;
        public static final int batterybg15=0x7f020007;
        public static final int batterybg16=0x7f020008;
        public static final int batterybg17=0x7f020009;
        public static final int batterybg1fd=0x7f02000a;
        public static final int batterybg2=0x7f02000b;
        public static final int batterybg3=0x7f02000c;
        public static final int batterybg4=0x7f02000d;
        public static final int batterybg5=0x7f02000e;
        public static final int batterybg6=0x7f02000f;
        public static final int batterybg7=0x7f020010;
        public static final int batterybg8=0x7f020011;
        public static final int batterybg9=0x7f020012;
        public static final int ic_launcher=0x7f020013;
    }
    public static final class id {
        public static final int backButton=0x7f070003;
        public static final int batteryPercentage=0x7f070002;
        public static final int openSelectionMenu=0x7f070001;
        public static final int textView1=0x7f070000;
    }
    public static final class layout {
        public static final int instructions=0x7f030000;
        public static final int settings=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int Theme_Default=0x7f060000;
        public static final int Theme_FullScreen=0x7f060002;
        public static final int Theme_NoTitle=0x7f060001;
    }
    public static final class xml {
        public static final int portaltwo=0x7f040000;
    }
}
