package garroza.android.hello;

public final class R {
    public static final class array {
        public static final int dicetype=0x7f050001;
        public static final int settings=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int button=0x7f020001;
        public static final int delete=0x7f020002;
        public static final int housework=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int lock=0x7f020005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int diceblack=0x7f040000;
        public static final int diceblack20=0x7f040001;
        public static final int diceblack4=0x7f040002;
        public static final int dicefire=0x7f040003;
        public static final int dicefire20=0x7f040004;
        public static final int dicefire4=0x7f040005;
        public static final int diceforest=0x7f040006;
        public static final int diceforest20=0x7f040007;
        public static final int diceforest4=0x7f040008;
        public static final int diceice=0x7f040009;
        public static final int diceice20=0x7f04000a;
        public static final int diceice4=0x7f04000b;
        public static final int dicered=0x7f04000c;
        public static final int dicered20=0x7f04000d;
        public static final int dicered4=0x7f04000e;
        public static final int dicewhite=0x7f04000f;
        public static final int dicewhite20=0x7f040010;
        public static final int dicewhite4=0x7f040011;
        public static final int gululu=0x7f040012;
        public static final int numberblack=0x7f040013;
        public static final int numberblack20=0x7f040014;
        public static final int numberblack4=0x7f040015;
        public static final int numberfire=0x7f040016;
        public static final int numberfire20=0x7f040017;
        public static final int numberfire4=0x7f040018;
        public static final int numberforest=0x7f040019;
        public static final int numberforest20=0x7f04001a;
        public static final int numberforest4=0x7f04001b;
        public static final int numberice=0x7f04001c;
        public static final int numberice20=0x7f04001d;
        public static final int numberice4=0x7f04001e;
        public static final int numberred=0x7f04001f;
        public static final int numberred20=0x7f040020;
        public static final int numberred4=0x7f040021;
        public static final int numberwhite=0x7f040022;
        public static final int numberwhite20=0x7f040023;
        public static final int numberwhite4=0x7f040024;
        public static final int pingpong=0x7f040025;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int black=0x7f06000a;
        public static final int cancel=0x7f060019;
        public static final int dices=0x7f060012;
        public static final int fire=0x7f06000d;
        public static final int five=0x7f060006;
        public static final int forest=0x7f06000e;
        public static final int four=0x7f060005;
        public static final int hello=0x7f060000;
        public static final int housework=0x7f060013;
        public static final int ice=0x7f06000c;
        public static final int lock=0x7f060014;
        public static final int mute=0x7f06001a;
        public static final int numeric=0x7f060010;
        public static final int ok=0x7f060018;
        public static final int one=0x7f060002;
        public static final int red=0x7f06000b;
        public static final int remove=0x7f060016;
        public static final int settings=0x7f060017;
        public static final int seven=0x7f060008;
        public static final int shake=0x7f06000f;
        public static final int six=0x7f060007;
        public static final int themes=0x7f060011;
        public static final int three=0x7f060004;
        public static final int two=0x7f060003;
        public static final int unlock=0x7f060015;
        public static final int white=0x7f060009;
    }
}
