/*
 * Holds fixed int ids that the form item classes pass to findViewById, LayoutInflater.inflate,
 * getString, setTag and ArrayAdapter. Each id is a literal rather than a reference to a generated
 * constant, so each literal must equal the id in the resource table the app is built with. If an
 * id fails to match, findViewById returns null and the following bind step throws a
 * NullPointerException. A layout or string id that does not match throws a
 * Resources.NotFoundException instead. The nested classes group the ids by how they are used: view
 * ids, layouts to inflate, and strings.
 */
package ir.belrevex.module.formgenerator;

/**
 * Only static constants, so this class is never instantiated for its values.
 */
public  final class FormResources {
    /**
     * View ids passed to findViewById, either on an inflated item layout or on the activity.
     */
    public static final class IdResources{
        /**
         * ButtonItem looks up its Button with this id inside button_layout.
         */
        public static final int button       = 2131296363;
        /**
         * SpinnerItem looks up its Spinner with this id inside selection_layout.
         */
        public static final int data         = 2131296447;
        /**
         * FormLayout expects a LinearLayout with this id in the activity content view; every form
         * item is added to it.
         */
        public static final int container_form       = 2131296415;
        /**
         * TextViewItem expects a CustomTextView with this id inside textview_layout.
         */
        public static final int text      = 2131296780;
        /**
         * EditTextItem expects an EditText with this id inside edittext_layout.
         */
        public static final int value      = 2131296829;
        /**
         * FormLayout.setTitle expects a CustomTextView with this id in the activity content view.
         */
        public static final int Title      = 2131296297;
        /**
         * EditTextItem reads its label TextView with this id. The value differs from label below,
         * so the two are not interchangeable.
         */
        public static final int lable      = 2131296558;
        /**
         * SpinnerItem reads its label TextView with this id, not lable.
         */
        public static final int label      = 2131296552;
        public static final int action_bar = 2131296301;
        public static final int action_bar_activity_content = 2131296302;
        public static final int action_bar_container = 2131296303;
        public static final int action_bar_root = 2131296304;
        public static final int action_bar_spinner = 2131296305;
        public static final int action_bar_subtitle = 2131296306;
        public static final int action_bar_title = 2131296307;
        public static final int action_container = 2131296308;
        public static final int action_context_bar = 2131296309;
        public static final int action_divider = 2131296310;
        public static final int action_image = 2131296311;
        public static final int action_menu_divider = 2131296312;
        public static final int action_menu_presenter = 2131296313;
        public static final int action_mode_bar = 2131296314;
        public static final int action_mode_bar_stub = 2131296315;
        public static final int action_mode_close_button = 2131296316;
        public static final int action_text = 2131296318;
        public static final int actions = 2131296319;
        public static final int activity_chooser_view_content = 2131296320;
        public static final int add = 2131296325;
        public static final int alertTitle = 2131296332;
        public static final int async = 2131296342;
        public static final int barrier = 2131296346;
        public static final int blocking = 2131296350;
        public static final int bottom = 2131296357;
        public static final int buttonPanel = 2131296364;
        public static final int chains = 2131296379;
        public static final int checkbox = 2131296381;
        public static final int chronometer = 2131296384;
        public static final int container_element = 2131296414;
        public static final int contentPanel = 2131296425;
        public static final int coordinatorLayout = 2131296434;
        public static final int custom = 2131296442;
        public static final int customPanel = 2131296444;
        public static final int decor_content_parent = 2131296449;
        public static final int default_activity_button = 2131296450;
        public static final int dialog_box_title_text = 2131296466;
        public static final int dimensions = 2131296468;
        public static final int direct = 2131296469;
        public static final int edit_query = 2131296479;
        public static final int end = 2131296486;
        public static final int expand_activities_button = 2131296492;
        public static final int expanded_menu = 2131296497;
        public static final int forever = 2131296506;
        public static final int gone = 2131296516;
        public static final int home = 2131296518;
        public static final int icon = 2131296528;
        public static final int icon_group = 2131296530;
        public static final int image = 2131296534;
        public static final int info = 2131296537;
        public static final int invisible = 2131296545;
        public static final int italic = 2131296546;
        public static final int layout_root = 2131296568;
        public static final int left = 2131296571;
        public static final int line1 = 2131296586;
        public static final int line3 = 2131296587;
        public static final int listMode = 2131296590;
        public static final int list_item = 2131296592;
        public static final int message = 2131296607;
        public static final int multiply = 2131296626;
        public static final int none = 2131296642;
        public static final int normal = 2131296643;
        public static final int notification_background = 2131296645;
        public static final int notification_main_column = 2131296647;
        public static final int notification_main_column_container = 2131296648;
        public static final int packed = 2131296664;
        public static final int parent = 2131296670;
        public static final int parentPanel = 2131296671;
        public static final int percent = 2131296675;
        public static final int progress_circular = 2131296684;
        public static final int progress_horizontal = 2131296685;
        public static final int radio = 2131296688;
        public static final int right = 2131296699;
        public static final int right_icon = 2131296700;
        public static final int right_side = 2131296701;
        public static final int screen = 2131296710;
        public static final int scrollIndicatorDown = 2131296712;
        public static final int scrollIndicatorUp = 2131296713;
        public static final int scrollView = 2131296714;
        public static final int search_badge = 2131296716;
        public static final int search_bar = 2131296717;
        public static final int search_button = 2131296718;
        public static final int search_close_btn = 2131296719;
        public static final int search_edit_frame = 2131296720;
        public static final int search_go_btn = 2131296721;
        public static final int search_mag_icon = 2131296723;
        public static final int search_plate = 2131296724;
        public static final int search_src_text = 2131296726;
        public static final int search_voice_btn = 2131296727;
        public static final int select_dialog_listview = 2131296732;
        public static final int seperator = 2131296733;
        public static final int shortcut = 2131296736;
        public static final int spacer = 2131296749;
        public static final int split_action_bar = 2131296752;
        public static final int spread = 2131296753;
        public static final int spread_inside = 2131296754;
        public static final int src_atop = 2131296756;
        public static final int src_in = 2131296757;
        public static final int src_over = 2131296758;
        public static final int standard = 2131296759;
        public static final int start = 2131296760;
        public static final int sub = 2131296763;
        public static final int submenuarrow = 2131296765;
        public static final int submit_area = 2131296767;
        public static final int tabMode = 2131296775;
        public static final int tag_transition_group = 2131296776;
        public static final int text1 = 2131296781;
        public static final int text2 = 2131296782;
        public static final int textSpacerNoButtons = 2131296784;
        public static final int textSpacerNoTitle = 2131296785;
        public static final int time = 2131296794;
        public static final int title = 2131296795;
        public static final int titleDividerNoCustom = 2131296796;
        public static final int title_template = 2131296809;
        public static final int top = 2131296813;
        public static final int topPanel = 2131296814;
        public static final int uniform = 2131296824;
        public static final int up = 2131296825;
        public static final int wrap = 2131296847;
        public static final int wrap_content = 2131296858;

    }
    /**
     * Layout ids passed to LayoutInflater.inflate, and for item_adapter, to ArrayAdapter.
     */
    public static final class LayoutResources{
        /**
         * Root must be a LinearLayout, because ButtonItem casts it to one.
         */
        public static final int button_layout       = 2131427389;
        /**
         * Row layout for the spinner adapter. With the ArrayAdapter constructor used here, it must
         * be a TextView.
         */
        public static final int item_adapter        = 2131427442;
        /**
         * Root must be a LinearLayout. SectionItem casts it and appends children into it.
         */
        public static final int section_layout      = 2131427510;
        /**
         * Root must be a LinearLayout that holds the label and the spinner looked up by
         * SpinnerItem.
         */
        public static final int selection_layout    = 2131427514;
        /**
         * SeparatorItem keeps this as a plain View, so any root type works.
         */
        public static final int seperator           = 2131427515;
        /**
         * Root must be a LinearLayout that holds the CustomTextView named by IdResources.text.
         */
        public static final int textview_layout     = 2131427520;
        /**
         * Root must be a LinearLayout that holds both the lable TextView and the value EditText.
         */
        public static final int edittext_layout     = 2131427434;
        /**
         * MainFormActivity uses this as its content view. FormLayout looks up container_form and
         * Title in whatever content view its activity has.
         */
        public static final int activity_main_form  = 2131427373;
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        public static final int custom_dialog = 2131427416;
        public static final int my_dialog = 2131427465;
        public static final int notification_action = 2131427469;
        public static final int notification_action_tombstone = 2131427470;
        public static final int notification_template_custom_big = 2131427477;
        public static final int notification_template_icon_group = 2131427478;
        public static final int notification_template_part_chronometer = 2131427482;
        public static final int notification_template_part_time = 2131427483;
        public static final int select_dialog_item_material = 2131427511;
        public static final int select_dialog_multichoice_material = 2131427512;
        public static final int select_dialog_singlechoice_material = 2131427513;
        public static final int support_simple_spinner_dropdown_item = 2131427518;

    }
    /**
     * String ids read through getResources or used as tag keys.
     */
    public static final class StringResources{
        /**
         * This text becomes option 0 of every SpinnerItem and pairs with the empty placeholder
         * map.
         */
        public static final int NoSelected  = 2131623941;
        /**
         * Used as a tag key, not as text. SectionItem stores the section name under it with the
         * keyed setTag overload.
         */
        public static final int name        = 2131624072;
        public static final int abc_action_bar_home_description = 2131623945;
        public static final int abc_action_bar_up_description = 2131623946;
        public static final int abc_action_menu_overflow_description = 2131623947;
        public static final int abc_action_mode_done = 2131623948;
        public static final int abc_activity_chooser_view_see_all = 2131623949;
        public static final int abc_activitychooserview_choose_application = 2131623950;
        public static final int abc_capital_off = 2131623951;
        public static final int abc_capital_on = 2131623952;
        public static final int abc_font_family_body_1_material = 2131623953;
        public static final int abc_font_family_body_2_material = 2131623954;
        public static final int abc_font_family_button_material = 2131623955;
        public static final int abc_font_family_caption_material = 2131623956;
        public static final int abc_font_family_display_1_material = 2131623957;
        public static final int abc_font_family_display_2_material = 2131623958;
        public static final int abc_font_family_display_3_material = 2131623959;
        public static final int abc_font_family_display_4_material = 2131623960;
        public static final int abc_font_family_headline_material = 2131623961;
        public static final int abc_font_family_menu_material = 2131623962;
        public static final int abc_font_family_subhead_material = 2131623963;
        public static final int abc_font_family_title_material = 2131623964;
        public static final int abc_search_hint = 2131623965;
        public static final int abc_searchview_description_clear = 2131623966;
        public static final int abc_searchview_description_query = 2131623967;
        public static final int abc_searchview_description_search = 2131623968;
        public static final int abc_searchview_description_submit = 2131623969;
        public static final int abc_searchview_description_voice = 2131623970;
        public static final int abc_shareactionprovider_share_with = 2131623971;
        public static final int abc_shareactionprovider_share_with_application = 2131623972;
        public static final int abc_toolbar_collapse_description = 2131623973;
        public static final int app_name = 2131623980;
        public static final int search_menu_title = 2131624118;
        public static final int status_bar_notification_info_overflow = 2131624125;
    }
}
