package com.ralrotro.multilineradiogroup;

public final class R {
    private R() {}

    public static final class attr {
        /** default_button : The button to check by default.
         */
        public static final int default_button=0x7f0400e2;
        /** max_in_row : The number of buttons that should appear in each row.
         */
        public static final int max_in_row=0x7f04022a;
        /** radio_buttons : The text on the buttons.
         */
        public static final int radio_buttons=0x7f04026f;

        private attr() {}
    }
    public static final class dimen {
        public static final int radio_button_text_size=0x7f07015d;

        private dimen() {}
    }
    public static final class id {
        public static final int multi_line_radio_group_default_radio_button=0x7f0a01ba;
        public static final int multi_line_radio_group_default_table_layout=0x7f0a01bb;
        public static final int multi_line_radio_group_default_table_row=0x7f0a01bc;

        private id() {}
    }
    public static final class layout {
        public static final int radio_button=0x7f0d0084;
        public static final int table_layout=0x7f0d00a0;
        public static final int table_row=0x7f0d00a1;

        private layout() {}
    }
    public static final class styleable {
        public static final int multi_line_radio_group_default_button = 0;
        public static final int multi_line_radio_group_max_in_row = 1;
        public static final int multi_line_radio_group_radio_buttons = 2;
        public static final int[] multi_line_radio_group={
		0x7f0400e2, 0x7f04022a, 0x7f04026f
	};

        private styleable() {}
    }
}
