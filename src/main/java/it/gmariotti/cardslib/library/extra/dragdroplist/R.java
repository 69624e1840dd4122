package it.gmariotti.cardslib.library.extra.dragdroplist;

public final class R {
    private R() {}
    
    public static final class attr {
        private attr() {}
        
        public static int cardBackgroundColor=0x7f010071;
        
        public static int cardCornerRadius=0x7f010072;
        
        public static int cardElevation=0x7f010073;
        
        public static int cardMaxElevation=0x7f010074;
        
        public static int cardPreventCornerOverlap=0x7f010075;
        
        public static int cardUseCompatPadding=0x7f010076;
        
        public static int card_header_layout_resourceID=0x7f010078;
        
        public static int card_layout_resourceID=0x7f010079;
        
        public static int card_list_item_dividerHeight=0x7f01007a;
        
        public static int card_shadow_layout_resourceID=0x7f01007b;
        
        public static int card_thumbnail_layout_resourceID=0x7f01007c;
        
        public static int contentPadding=0x7f0100c5;
        
        public static int contentPaddingBottom=0x7f0100c6;
        
        public static int contentPaddingLeft=0x7f0100c7;
        
        public static int contentPaddingRight=0x7f0100c8;
        
        public static int contentPaddingTop=0x7f0100c9;
        
        public static int list_card_layout_resourceID=0x7f0101d2;
        
        public static int list_card_layout_resourceIDs=0x7f0101d3;
    }
    
    public static final class color {
        private color() {}
        
        public static int card_activated=0x7f05002f;
        
        public static int card_activated_kitkat=0x7f050030;
        
        public static int card_background=0x7f050031;
        
        public static int card_backgroundExpand=0x7f050032;
        
        public static int card_background_header=0x7f050033;
        
        public static int card_base_cardwithlist_background_list_color=0x7f050034;
        
        public static int card_base_cardwithlist_divider_color=0x7f050035;
        
        public static int card_expand_title_color=0x7f050036;
        
        public static int card_foreground_activated=0x7f050037;
        
        public static int card_foreground_activated_kitkat=0x7f050038;
        
        public static int card_native_background=0x7f050039;
        
        public static int card_native_base_cardwithlist_background_list_color=0x7f05003a;
        
        public static int card_native_base_cardwithlist_divider_color=0x7f05003b;
        
        public static int card_pressed=0x7f05003c;
        
        public static int card_pressed_kitkat=0x7f05003d;
        
        public static int card_section_container_color=0x7f05003e;
        
        public static int card_section_title_color=0x7f05003f;
        
        public static int card_text_color_header=0x7f050040;
        
        public static int card_undobar_material_background_color=0x7f050044;
        
        public static int card_undobar_material_text_color=0x7f050045;
        
        public static int cardview_dark_background=0x7f050046;
        
        public static int cardview_light_background=0x7f050047;
        
        public static int cardview_shadow_end_color=0x7f050048;
        
        public static int cardview_shadow_start_color=0x7f050049;
    }
    
    public static final class dimen {
        private dimen() {}
        
        public static int card_background_default_radius=0x7f060058;
        
        public static int card_base_cardwithlist_dividerHeight=0x7f060059;
        
        public static int card_base_cardwithlist_layout_leftmargin=0x7f06005a;
        
        public static int card_base_cardwithlist_layout_rightmargin=0x7f06005b;
        
        public static int card_base_cardwithlist_list_margin_left=0x7f06005c;
        
        public static int card_base_cardwithlist_list_margin_top=0x7f06005d;
        
        public static int card_base_empty_height=0x7f06005e;
        
        public static int card_content_outer_view_margin_bottom=0x7f06005f;
        
        public static int card_content_outer_view_margin_left=0x7f060060;
        
        public static int card_content_outer_view_margin_right=0x7f060061;
        
        public static int card_content_outer_view_margin_top=0x7f060062;
        
        public static int card_default_native_margin_bottom=0x7f060063;
        
        public static int card_default_native_margin_left=0x7f060064;
        
        public static int card_default_native_margin_right=0x7f060065;
        
        public static int card_default_native_margin_top=0x7f060066;
        
        public static int card_expand_layout_padding=0x7f060067;
        
        public static int card_expand_native_layout_padding_bottom=0x7f060068;
        
        public static int card_expand_native_layout_padding_left=0x7f060069;
        
        public static int card_expand_native_layout_padding_right=0x7f06006a;
        
        public static int card_expand_native_layout_padding_top=0x7f06006b;
        
        public static int card_expand_native_margin_left=0x7f06006c;
        
        public static int card_expand_native_margin_right=0x7f06006d;
        
        public static int card_expand_native_simple_title_padding_left=0x7f06006e;
        
        public static int card_expand_native_simple_title_padding_right=0x7f06006f;
        
        public static int card_expand_native_simple_title_text_size=0x7f060070;
        
        public static int card_expand_simple_title_paddingLeft=0x7f060071;
        
        public static int card_expand_simple_title_paddingRight=0x7f060072;
        
        public static int card_expand_simple_title_text_size=0x7f060073;
        
        public static int card_header_button_margin_right=0x7f060074;
        
        public static int card_header_button_overflow_margin_right=0x7f060075;
        
        public static int card_header_button_padding_bottom=0x7f060076;
        
        public static int card_header_button_padding_left=0x7f060077;
        
        public static int card_header_button_padding_right=0x7f060078;
        
        public static int card_header_button_padding_top=0x7f060079;
        
        public static int card_header_default_padding=0x7f06007a;
        
        public static int card_header_native_button_margin_left=0x7f06007b;
        
        public static int card_header_native_button_margin_right=0x7f06007c;
        
        public static int card_header_native_default_paddingBottom=0x7f06007d;
        
        public static int card_header_native_default_paddingLeft=0x7f06007e;
        
        public static int card_header_native_default_paddingRight=0x7f06007f;
        
        public static int card_header_native_default_paddingTop=0x7f060080;
        
        public static int card_header_native_simple_title_margin=0x7f060081;
        
        public static int card_header_native_simple_title_margin_bottom=0x7f060082;
        
        public static int card_header_native_simple_title_margin_left=0x7f060083;
        
        public static int card_header_native_simple_title_margin_right=0x7f060084;
        
        public static int card_header_native_simple_title_margin_top=0x7f060085;
        
        public static int card_header_native_simple_title_text_size=0x7f060086;
        
        public static int card_header_outer_view_margin_bottom=0x7f060087;
        
        public static int card_header_outer_view_margin_left=0x7f060088;
        
        public static int card_header_outer_view_margin_right=0x7f060089;
        
        public static int card_header_outer_view_margin_top=0x7f06008a;
        
        public static int card_header_simple_title_margin_bottom=0x7f06008b;
        
        public static int card_header_simple_title_margin_left=0x7f06008c;
        
        public static int card_header_simple_title_margin_right=0x7f06008d;
        
        public static int card_header_simple_title_margin_top=0x7f06008e;
        
        public static int card_header_simple_title_text_size=0x7f06008f;
        
        public static int card_main_content_native_cardwithlist_paddingBottom=0x7f060090;
        
        public static int card_main_content_native_cardwithlist_paddingLeft=0x7f060091;
        
        public static int card_main_content_native_cardwithlist_paddingRight=0x7f060092;
        
        public static int card_main_content_native_cardwithlist_paddingTop=0x7f060093;
        
        public static int card_main_content_native_default_paddingBottom=0x7f060094;
        
        public static int card_main_content_native_default_paddingLeft=0x7f060095;
        
        public static int card_main_content_native_default_paddingRight=0x7f060096;
        
        public static int card_main_content_native_default_paddingTop=0x7f060097;
        
        public static int card_main_content_native_simple_title_text_size=0x7f06009c;
        
        public static int card_main_layout_native_view_margin_bottom=0x7f06009d;
        
        public static int card_main_layout_native_view_margin_left=0x7f06009e;
        
        public static int card_main_layout_native_view_margin_right=0x7f06009f;
        
        public static int card_main_layout_native_view_margin_top=0x7f0600a0;
        
        public static int card_main_layout_view_margin_bottom=0x7f0600a1;
        
        public static int card_main_layout_view_margin_left=0x7f0600a2;
        
        public static int card_main_layout_view_margin_right=0x7f0600a3;
        
        public static int card_main_layout_view_margin_top=0x7f0600a4;
        
        public static int card_main_native_simple_title_margin_left=0x7f0600a5;
        
        public static int card_main_native_simple_title_margin_top=0x7f0600a6;
        
        public static int card_main_simple_title_margin_bottom=0x7f0600a7;
        
        public static int card_main_simple_title_margin_left=0x7f0600a8;
        
        public static int card_main_simple_title_margin_right=0x7f0600a9;
        
        public static int card_main_simple_title_margin_top=0x7f0600aa;
        
        public static int card_section_container_padding_left=0x7f0600ac;
        
        public static int card_section_container_padding_right=0x7f0600ad;
        
        public static int card_section_title=0x7f0600ae;
        
        public static int card_section_title_margin_top=0x7f0600af;
        
        public static int card_shadow_height=0x7f0600b0;
        
        public static int card_shadow_view_margin_bottom=0x7f0600b1;
        
        public static int card_shadow_view_margin_left=0x7f0600b2;
        
        public static int card_shadow_view_margin_right=0x7f0600b3;
        
        public static int card_shadow_view_margin_top=0x7f0600b4;
        
        public static int card_thumbnail_height=0x7f0600b5;
        
        public static int card_thumbnail_width=0x7f0600bb;
        
        public static int cardview_compat_inset_shadow=0x7f0600c1;
        
        public static int cardview_default_elevation=0x7f0600c2;
        
        public static int cardview_default_radius=0x7f0600c3;
        
        public static int grid_card_padding_bottom=0x7f060103;
        
        public static int grid_card_padding_left=0x7f060104;
        
        public static int grid_card_padding_right=0x7f060105;
        
        public static int grid_card_padding_top=0x7f060106;
        
        public static int list_card_padding_bottom=0x7f060112;
        
        public static int list_card_padding_left=0x7f060113;
        
        public static int list_card_padding_right=0x7f060114;
        
        public static int list_card_padding_top=0x7f060115;
        
        public static int native_list_card_margin_bottom=0x7f060146;
        
        public static int native_list_card_margin_left=0x7f060147;
        
        public static int native_list_card_margin_right=0x7f060148;
        
        public static int native_list_card_margin_top=0x7f060149;
        
        public static int native_recyclerview_card_margin_bottom=0x7f06014a;
        
        public static int native_recyclerview_card_margin_left=0x7f06014b;
        
        public static int native_recyclerview_card_margin_right=0x7f06014c;
        
        public static int native_recyclerview_card_margin_top=0x7f06014d;
    }
    
    public static final class drawable {
        private drawable() {}
        
        public static int activated_background_card=0x7f070060;
        
        public static int activated_background_kitkat_card=0x7f070061;
        
        public static int activated_foreground_card=0x7f070062;
        
        public static int activated_foreground_kitkat_card=0x7f070063;
        
        public static int card_background=0x7f0700f1;
        
        public static int card_drag=0x7f0700f2;
        
        public static int card_foreground_kitkat_selector=0x7f0700f3;
        
        public static int card_foreground_selector=0x7f0700f4;
        
        public static int card_kitkat_selector=0x7f0700f5;
        
        public static int card_menu_button_expand=0x7f0700f6;
        
        public static int card_menu_button_expand_material=0x7f0700f7;
        
        public static int card_menu_button_expand_material_animator=0x7f0700f8;
        
        public static int card_menu_button_overflow=0x7f0700f9;
        
        public static int card_menu_button_overflow_material=0x7f0700fa;
        
        public static int card_menu_button_rounded_overflow=0x7f0700fb;
        
        public static int card_menu_button_rounded_overflow_selector=0x7f0700fc;
        
        public static int card_multichoice_selector=0x7f0700fd;
        
        public static int card_selector=0x7f0700fe;
        
        public static int card_shadow=0x7f0700ff;
        
        public static int card_undo=0x7f070100;
        
        public static int ic_chevron_right_grey600_24dp=0x7f07013c;
        
        public static int ic_expand_less_black_24dp=0x7f070142;
        
        public static int ic_expand_less_grey600_24dp=0x7f070143;
        
        public static int ic_expand_more_black_18dp=0x7f070144;
        
        public static int ic_expand_more_black_24dp=0x7f070145;
        
        public static int ic_expand_more_black_36dp=0x7f070146;
        
        public static int ic_expand_more_grey600_18dp=0x7f070147;
        
        public static int ic_expand_more_grey600_24dp=0x7f070148;
        
        public static int ic_expand_more_grey600_36dp=0x7f070149;
        
        public static int ic_menu_expand_card_dark_normal=0x7f070153;
        
        public static int ic_menu_expand_card_dark_pressed=0x7f070154;
        
        public static int ic_menu_overflow_card=0x7f070155;
        
        public static int ic_menu_overflow_card_dark_normal=0x7f070156;
        
        public static int ic_menu_overflow_card_dark_pressed=0x7f070157;
        
        public static int ic_menu_overflow_card_rounded_dark_normal=0x7f070158;
        
        public static int ic_menu_overflow_card_rounded_dark_pressed=0x7f070159;
        
        public static int ic_more_vert_black_18dp=0x7f07015c;
        
        public static int ic_more_vert_black_24dp=0x7f07015d;
        
        public static int ic_more_vert_black_36dp=0x7f07015e;
        
        public static int ic_more_vert_grey600_18dp=0x7f07015f;
        
        public static int ic_more_vert_grey600_24dp=0x7f070160;
        
        public static int ic_more_vert_grey600_36dp=0x7f070161;
        
        public static int ic_undobar_undo=0x7f070176;
        
        public static int native_card_selector=0x7f070180;
        
        public static int pressed_background_card=0x7f070196;
        
        public static int pressed_background_kitkat_card=0x7f070197;
        
        public static int undobar=0x7f0701c9;
        
        public static int undobar_button_focused=0x7f0701ca;
        
        public static int undobar_button_pressed=0x7f0701cb;
        
        public static int undobar_divider=0x7f0701cc;
    }
    
    public static final class id {
        private id() {}
        
        public static int card_base_empty_cardwithlist_text=0x7f0800a8;
        
        public static int card_children_simple_title=0x7f0800aa;
        
        public static int card_content_expand_layout=0x7f0800ab;
        
        public static int card_expand_inner_simple_title=0x7f0800ac;
        
        public static int card_header_button_expand=0x7f0800af;
        
        public static int card_header_button_frame=0x7f0800b0;
        
        public static int card_header_button_other=0x7f0800b1;
        
        public static int card_header_button_overflow=0x7f0800b2;
        
        public static int card_header_inner_frame=0x7f0800b3;
        
        public static int card_header_inner_simple_title=0x7f0800b4;
        
        public static int card_header_layout=0x7f0800b5;
        
        public static int card_inner_base_empty_cardwithlist=0x7f0800b6;
        
        public static int card_inner_base_main_cardwithlist=0x7f0800b7;
        
        public static int card_inner_base_progressbar_cardwithlist=0x7f0800b8;
        
        public static int card_main_content_layout=0x7f0800b9;
        
        public static int card_main_inner_simple_title=0x7f0800bb;
        
        public static int card_main_layout=0x7f0800bf;
        
        public static int card_overlap=0x7f0800c2;
        
        public static int card_section_simple_title=0x7f0800c3;
        
        public static int card_shadow_layout=0x7f0800c4;
        
        public static int card_shadow_view=0x7f0800c5;
        
        public static int card_thumb_and_content_layout=0x7f0800c8;
        
        public static int card_thumbnail_image=0x7f0800c9;
        
        public static int card_thumbnail_layout=0x7f0800cb;
        
        public static int list_cardId=0x7f08014f;
        
        public static int list_card_undobar=0x7f080150;
        
        public static int list_card_undobar_button=0x7f080151;
        
        public static int list_card_undobar_message=0x7f080152;
        
        public static int normal=0x7f080182;
        
        public static int pressed=0x7f080199;
        
        public static int selected=0x7f0801c6;
        
        public static int undobar=0x7f080231;
        
        public static int undobar_button=0x7f080232;
        
        public static int undobar_message=0x7f080233;
    }
    
    public static final class integer {
        private integer() {}
        
        public static int list_card_swipe_distance_divisor=0x7f09000b;
        
        public static int list_card_undobar_hide_delay=0x7f09000c;
    }
    
    public static final class layout {
        private layout() {}
        
        public static int base_header_layout=0x7f0b004d;
        
        public static int base_list_expandable_children_layout=0x7f0b004e;
        
        public static int base_section_layout=0x7f0b004f;
        
        public static int base_shadow_layout=0x7f0b0050;
        
        public static int base_thumbnail_layout=0x7f0b0051;
        
        public static int base_withlist_empty=0x7f0b0052;
        
        public static int base_withlist_progress=0x7f0b0053;
        
        public static int card_base_layout=0x7f0b0056;
        
        public static int card_layout=0x7f0b0057;
        
        public static int card_overlay_layout=0x7f0b0058;
        
        public static int card_thumbnail_layout=0x7f0b0059;
        
        public static int card_thumbnail_overlay_layout=0x7f0b005a;
        
        public static int card_undo_layout=0x7f0b005b;
        
        public static int inner_base_expand=0x7f0b0098;
        
        public static int inner_base_header=0x7f0b0099;
        
        public static int inner_base_main=0x7f0b009a;
        
        public static int inner_base_main_cardwithlist=0x7f0b009b;
        
        public static int list_card_layout=0x7f0b009c;
        
        public static int list_card_thumbnail_layout=0x7f0b009d;
        
        public static int list_card_undo_material_message=0x7f0b009e;
        
        public static int list_card_undo_materialmobile_message=0x7f0b009f;
        
        public static int list_card_undo_message=0x7f0b00a0;
        
        public static int native_base_header_layout=0x7f0b00a4;
        
        public static int native_base_thumbnail_layout=0x7f0b00a6;
        
        public static int native_card_layout=0x7f0b00a7;
        
        public static int native_card_thumbnail_layout=0x7f0b00a8;
        
        public static int native_cardwithlist_layout=0x7f0b00aa;
        
        public static int native_inner_base_expand=0x7f0b00ab;
        
        public static int native_inner_base_header=0x7f0b00ac;
        
        public static int native_inner_base_main=0x7f0b00ad;
        
        public static int native_inner_base_main_cardwithlist=0x7f0b00ae;
        
        public static int native_list_card_layout=0x7f0b00af;
        
        public static int native_list_card_thumbnail_layout=0x7f0b00b0;
    }
    
    public static final class plurals {
        private plurals() {}
        
        public static int card_selected_items=0x7f0f0000;
        
        public static int list_card_undo_items=0x7f0f0001;
    }
    
    public static final class string {
        private string() {}
        
        public static int card_empty_cardwithlist_text=0x7f11002d;
        
        public static int card_font_fontFamily_expand=0x7f11002e;
        
        public static int card_font_fontFamily_header=0x7f11002f;
        
        public static int card_font_fontFamily_main_content=0x7f110031;
        
        public static int card_native_font_fontFamily_expand=0x7f110033;
        
        public static int card_native_font_fontFamily_header=0x7f110034;
        
        public static int card_native_font_fontFamily_main_content=0x7f110035;
        
        public static int card_progressbar_cardwithlist_text=0x7f110038;
        
        public static int font_fontFamily_medium=0x7f110638;
        
        public static int font_fontFamily_regular=0x7f110639;
        
        public static int list_card_undo_title=0x7f11064e;
    }
    
    public static final class style {
        private style() {}
        
        public static int CardView=0x7f1200ce;
        
        public static int CardView_Dark=0x7f1200cf;
        
        public static int CardView_Light=0x7f1200d0;
        
        public static int card=0x7f120211;
        
        public static int card_base_simple_title=0x7f120212;
        
        public static int card_content_outer_layout=0x7f120213;
        
        public static int card_expand_simple_title=0x7f120214;
        
        public static int card_external=0x7f120240;
        
        public static int card_header_button_base=0x7f120215;
        
        public static int card_header_button_base_expand=0x7f120216;
        
        public static int card_header_button_base_other=0x7f120217;
        
        public static int card_header_button_base_overflow=0x7f120218;
        
        public static int card_header_button_frame=0x7f120219;
        
        public static int card_header_compound_view=0x7f12021a;
        
        public static int card_header_outer_layout=0x7f12021b;
        
        public static int card_header_simple_title=0x7f12021c;
        
        public static int card_main_contentExpand=0x7f12021d;
        
        public static int card_main_layout=0x7f12021e;
        
        public static int card_main_layout_foreground=0x7f120220;
        
        public static int card_main_layout_foreground_kitkat=0x7f120221;
        
        public static int card_main_layout_kitkat=0x7f12021f;
        
        public static int card_native=0x7f120222;
        
        public static int card_native_base_simple_title=0x7f120225;
        
        public static int card_native_card_thumbnail_image=0x7f120226;
        
        public static int card_native_card_thumbnail_outer_layout=0x7f120227;
        
        public static int card_native_content_outer_layout=0x7f120228;
        
        public static int card_native_content_outer_layout_cardwithlist=0x7f120229;
        
        public static int card_native_expand_simple_title=0x7f12022a;
        
        public static int card_native_header_button_base=0x7f12022b;
        
        public static int card_native_header_button_base_expand=0x7f12022c;
        
        public static int card_native_header_button_base_other=0x7f12022d;
        
        public static int card_native_header_button_base_overflow=0x7f12022e;
        
        public static int card_native_header_button_frame=0x7f12022f;
        
        public static int card_native_header_compound_view=0x7f120230;
        
        public static int card_native_header_inner_frame=0x7f120231;
        
        public static int card_native_header_outer_layout=0x7f120232;
        
        public static int card_native_header_outer_layout_nomargin=0x7f120233;
        
        public static int card_native_header_simple_title=0x7f120234;
        
        public static int card_native_main_contentExpand=0x7f120235;
        
        public static int card_native_main_layout=0x7f120236;
        
        public static int card_native_main_layout_foreground=0x7f120237;
        
        public static int card_native_thumbnail_compound_view=0x7f120239;
        
        public static int card_section_container=0x7f120241;
        
        public static int card_section_title=0x7f120242;
        
        public static int card_shadow_image=0x7f12023d;
        
        public static int card_shadow_outer_layout=0x7f12023e;
        
        public static int card_thumbnail_compound_view=0x7f12023f;
        
        public static int card_thumbnail_image=0x7f120243;
        
        public static int card_thumbnail_outer_layout=0x7f120245;
        
        public static int cardwithlist=0x7f120246;
        
        public static int grid_card=0x7f120247;
        
        public static int list_card=0x7f120248;
        
        public static int list_card_UndoBar=0x7f12024b;
        
        public static int list_card_UndoBarButton=0x7f12024c;
        
        public static int list_card_UndoBarButton_material=0x7f12024d;
        
        public static int list_card_UndoBarButton_materialmobile=0x7f12024e;
        
        public static int list_card_UndoBarMessage=0x7f12024f;
        
        public static int list_card_UndoBarMessage_material=0x7f120250;
        
        public static int list_card_UndoBarMessage_materialmobile=0x7f120251;
        
        public static int list_card_UndoBar_material=0x7f120252;
        
        public static int list_card_UndoBar_materialmobile=0x7f120253;
        
        public static int list_card_base=0x7f120249;
        
        public static int list_card_thumbnail=0x7f12024a;
        
        public static int native_cardwithlist=0x7f120254;
        
        public static int native_grid_card=0x7f120255;
        
        public static int native_list_card=0x7f120256;
        
        public static int native_list_card_base=0x7f120257;
        
        public static int native_list_card_thumbnail=0x7f120258;
        
        public static int native_list_external=0x7f120259;
    }
    
    public static final class styleable {
        private styleable() {}
        
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         * 
         * 
         * @attr name android:minWidth
         */
        public static int CardView_android_minWidth=0;
        
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         * 
         * 
         * @attr name android:minHeight
         */
        public static int CardView_android_minHeight=1;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardBackgroundColor=2;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardCornerRadius=3;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardElevation=4;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardMaxElevation=5;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardPreventCornerOverlap=6;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_cardUseCompatPadding=7;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPadding=8;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingBottom=9;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingLeft=10;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingRight=11;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static int CardView_contentPaddingTop=12;
        
        public static int[] CardView=new int[]{
                0x0101013f, 0x01010140, 0x7f010071, 0x7f010072, 0x7f010073,
                0x7f010074, 0x7f010075, 0x7f010076, 0x7f0100c5, 0x7f0100c6,
                0x7f0100c7, 0x7f0100c8, 0x7f0100c9
        };
        
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#foreground}
         * attribute's value can be found in the {@link #ForegroundLinearLayout} array.
         * 
         * 
         * @attr name android:foreground
         */
        public static int ForegroundLinearLayout_android_foreground=0;
        
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#foregroundGravity}
         * attribute's value can be found in the {@link #ForegroundLinearLayout} array.
         * 
         * 
         * @attr name android:foregroundGravity
         */
        public static int ForegroundLinearLayout_android_foregroundGravity=1;
        
        /**
         * <p>This symbol is the offset where the {@code foregroundInsidePadding}
         * attribute's value can be found in the {@link #ForegroundLinearLayout} array.
         */
        public static int ForegroundLinearLayout_foregroundInsidePadding=2;
        
        public static int[] ForegroundLinearLayout=new int[]{
                0x01010109, 0x01010200, 0x7f010142
        };
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#card_list_item_dividerHeight}
         * attribute's value can be found in the {@link #card_listItem} array.
         */
        public static int card_listItem_card_list_item_dividerHeight=0;
        
        public static int[] card_listItem=new int[]{
                0x7f01007a
        };
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#card_header_layout_resourceID}
         * attribute's value can be found in the {@link #card_options} array.
         */
        public static int card_options_card_header_layout_resourceID=0;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#card_layout_resourceID}
         * attribute's value can be found in the {@link #card_options} array.
         */
        public static int card_options_card_layout_resourceID=1;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#card_shadow_layout_resourceID}
         * attribute's value can be found in the {@link #card_options} array.
         */
        public static int card_options_card_shadow_layout_resourceID=2;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#card_thumbnail_layout_resourceID}
         * attribute's value can be found in the {@link #card_options} array.
         */
        public static int card_options_card_thumbnail_layout_resourceID=3;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#list_card_layout_resourceID}
         * attribute's value can be found in the {@link #card_options} array.
         */
        public static int card_options_list_card_layout_resourceID=4;
        
        /**
         * <p>This symbol is the offset where the {@link R.attr#list_card_layout_resourceIDs}
         * attribute's value can be found in the {@link #card_options} array.
         */
        public static int card_options_list_card_layout_resourceIDs=5;
        
        public static int[] card_options=new int[]{
                0x7f010078, 0x7f010079, 0x7f01007b, 0x7f01007c, 0x7f0101d2,
                0x7f0101d3
        };
    }
}
