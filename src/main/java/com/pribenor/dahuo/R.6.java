package com.pribenor.dahuo;

public final class R {

	public static final class style {
		public static final int AppBaseTheme=0x7f0f0001;
		public static final int AppTheme=0x7f0f0002;
		public static final int ChattingUIContent=0x7f0f0049;
		public static final int ChattingUISenderText=0x7f0f004a;
		public static final int ChattingUIText=0x7f0f004b;
		public static final int ChattingUIAvatarMaskFrom=0x7f0f004c;
		public static final int ChattingUIAvatarFrom=0x7f0f004d;
		public static final int ChattingUIAvatarMaskTo=0x7f0f004f;
		public static final int ChattingUIAvatarTo=0x7f0f0050;
		public static final int CCPFontPreferenceLarge=0x7f0f0036;
		public static final int CCPPreferenceTextLarge=0x7f0f0037;
		public static final int CCPPreferenceTextSmall=0x7f0f0038;
		public static final int CCPFontPreferenceSmall=0x7f0f0039;
		public static final int CCPFontPreferenceSummary=0x7f0f003a;
		public static final int Group_member_operation = 0x7f0f007a;
		
		//对话框的样式
		public static final int DialogTitle=0x7f0f0072;
		public static final int ShadowedText=0x7f0f0070;
		public static final int ShadowedText_Light=0x7f0f0071;
		public static final int DialogButton=0x7f0f0074;
		public static final int DialogButton_Left=0x7f0f0075;
		public static final int DialogButton_Right=0x7f0f0076;
		public static final int DialogButton_Center=0x7f0f0077;
		public static final int BaseDialog=0x7f0f006f;
		public static final int Theme_Light_FullScreenDialogAct=0x7f0f006e;

		public static final int MyDialog = 0x7f0f0003;
		
		public static final int Widget_GifView=0x7f0f0000;
		
		public static final int activity_info_text=0x7f0f0005;
		public static final int BaseAppTheme=0x7f0f0032;
		public static final int BaseAutoCompleteTextViewStyle=0x7f0f0031;
		public static final int BaseButtonStyle=0x7f0f002c;
		public static final int BaseCheckBoxStyle=0x7f0f002e;
		public static final int BaseEditTextStyle=0x7f0f002d;
		public static final int BaseListViewStyle=0x7f0f0034;
		public static final int BaseRadioButtonStyle=0x7f0f002f;
		public static final int BaseTextViewStyle=0x7f0f002b;
		public static final int BaseToggleButtonStyle=0x7f0f0030;
		public static final int CCPAnimation_Activity_Holo=0x7f0f003f;
		public static final int CCPBigButton=0x7f0f006c;
		public static final int CCPBigRedButton=0x7f0f006d;
		public static final int CCPBody=0x7f0f0068;
		public static final int CCPCheckBox=0x7f0f006a;
		public static final int CCPEditText=0x7f0f005b;
		public static final int CCPFontEmptyMsgLarge=0x7f0f0042;
		public static final int CCPFontTimeInList=0x7f0f0048;
		public static final int CCPFontTipInList=0x7f0f0047;
		public static final int CCPFontTitleInList=0x7f0f0046;
		public static final int CCPFooter=0x7f0f0056;
		public static final int CCPFormInputEditPass=0x7f0f0060;
		public static final int CCPFormInputEditText=0x7f0f005c;
		public static final int CCPFormInputTitleTextView=0x7f0f005f;
		public static final int CCPFormInputView=0x7f0f005a;
		public static final int CCPGroupListItem=0x7f0f0065;
		public static final int CCPGroup_profile=0x7f0f003b;
		public static final int CCPLineEditPass=0x7f0f0061;
		public static final int CCPLineEditText=0x7f0f005e;
		public static final int CCPList=0x7f0f0063;
		public static final int CCPListItem=0x7f0f0064;
		public static final int CCPListView=0x7f0f003c;
		public static final int CCPProgressHorizontal=0x7f0f003d;
		public static final int CCPRadioButton=0x7f0f003e;
		public static final int CCPScroll=0x7f0f0067;
		public static final int CCPSmallButton=0x7f0f0040;
		public static final int CCPSmallGreenButton=0x7f0f0041;
		public static final int CCPTheme_Holo_Transparent=0x7f0f0079;
		public static final int ChattingItemSourceTextView=0x7f0f0054;
		public static final int ChattingUISplit=0x7f0f0055;
		public static final int ChattingUIState=0x7f0f0051;
		public static final int ChattingUIVoiceLength=0x7f0f0053;
		public static final int ChattingUIWordCount=0x7f0f0057;
		public static final int ECAnimation_Activity=0x7f0f0033;
		public static final int NavPage=0x7f0f0043;
		public static final int Style_Scrollable=0x7f0f0073;
		public static final int Theme_Light_CustomDialog_Blue=0x7f0f0078;
		public static final int Theme_Transparent=0x7f0f004e;
		public static final int Title_category=0x7f0f006b;
		public static final int UnreadCountTipsStyle=0x7f0f0044;
		public static final int UnreadDotStyle=0x7f0f0045;
		public static final int activity_bottom_func=0x7f0f0017;
		public static final int activity_content_image=0x7f0f0016;
		public static final int activity_image=0x7f0f0015;
		public static final int activity_info_bottom=0x7f0f0018;
		public static final int activity_info_iv_suoming=0x7f0f0008;
		public static final int activity_info_left=0x7f0f0007;
		public static final int activity_margin_right_10=0x7f0f000d;
		public static final int activity_release_fen=0x7f0f000b;
		public static final int activity_release_left=0x7f0f000a;
		public static final int activity_search_left=0x7f0f0009;
		public static final int activity_text_bottom=0x7f0f0004;
		public static final int activitying_title=0x7f0f001b;
		public static final int activitying_top_rl=0x7f0f001d;
		public static final int activitying_top_title=0x7f0f001c;
		public static final int app_grid_item_name_font=0x7f0f0059;
		public static final int chat_content_date_style=0x7f0f001a;
		public static final int fenge_1=0x7f0f0023;
		public static final int formclient_text=0x7f0f0029;
		public static final int image_right=0x7f0f0011;
		public static final int iv_activity_release_left=0x7f0f000c;
		public static final int iv_bottom=0x7f0f0022;
		public static final int iv_use_info_func_fen=0x7f0f0025;
		public static final int iv_use_info_set_bottom=0x7f0f0026;
		public static final int iv_use_info_set_right=0x7f0f0027;
		public static final int left_icon=0x7f0f002a;
		public static final int lv_myactiviyt=0x7f0f0028;
		public static final int mediumCustomProgressBar=0x7f0f0058;
		public static final int notice_statusbar_appearance=0x7f0f0062;
		public static final int primary_text_appearance=0x7f0f005d;
		public static final int recLargeCustomProgressBar=0x7f0f0035;
		public static final int register_edit=0x7f0f001f;
		public static final int register_iv_fen=0x7f0f0020;
		public static final int register_rl=0x7f0f0021;
		public static final int register_text=0x7f0f001e;
		public static final int rl_middle=0x7f0f0014;
		public static final int rl_normal=0x7f0f0012;
		public static final int rl_top=0x7f0f0013;
		public static final int settings_item_layout_single=0x7f0f0069;
		public static final int smallCustomProgressBar=0x7f0f0052;
		public static final int style_topbar_textview_shadow=0x7f0f0066;
		public static final int tv_use_info_func=0x7f0f0024;
		public static final int type_image=0x7f0f0019;
		public static final int user_info_left=0x7f0f000e;
		public static final int user_info_right=0x7f0f000f;
		public static final int user_info_set=0x7f0f0010;
		public static final int user_info_text=0x7f0f0006;
	}

	public static final class xml{
		public static final int mimetypes=0x7f060000;
	}
	public static final class styleable {
		public static final int[] CustomTheme ={0x7f01002b};
		public static final int [] GifView = {0x7f010029,0x7f01002a};
		
		public static final int[] MaskLayout = { 0x7f010008,0x7f010009,0x7f01000a,
			0x7f01000b,0x7f01000c,0x7f01000d};
		public static final int MaskLayout_foreground = 0;
		public static final int MaskLayout_content_margin = 1;
		public static final int MaskLayout_content_marginLeft = 2;
		public static final int MaskLayout_content_marginRight = 3;
		public static final int MaskLayout_content_marginTop = 4;
		public static final int MaskLayout_content_marginBottom = 5;
		
		
		public static final int[] PullToRefresh = new int[] {
			0x7f010018, 
			0x7f010019,
			0x7f01001a, 
			0x7f01001b, 
			0x7f01001c,
			0x7f01001d,
			0x7f01001e, 
			0x7f01001f,
			0x7f010020,
			0x7f010021,
			0x7f010022,
			0x7f010023, 
			0x7f010024};

		public static final int PullToRefresh_ptrRefreshableViewBackground= 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableTop = 7;
		public static final int PullToRefresh_ptrDrawableBottom = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		
		//设置
		public static final int[] setting_info={0x7f010014,0x7f010015,0x7f010016,0x7f010017};
		public static final int setting_info_item_titleText=0;
		public static final int setting_info_item_detailText=1;
		public static final int setting_info_item_accessoryType=2;
		public static final int setting_info_item_showDivider=3;
		public static final int[] form_input={0x7f010010,0x7f010011,0x7f010012};
		public static final int form_input_form_layout=0;
		public static final int form_input_form_title=1;
		public static final int form_input_form_hint=2;
		
		public static final int[] AppPanel={0x7f01000e,0x7f01000f};
		public static final int AppPanel_dot_count =0; 
		public static final int AppPanel_dot_selected =1; 
		
		public static final int[] Emojicon = new int[] {
	            0x7f010025,
	            0x7f010026,
	            0x7f010027,
	            0x7f010028,
	        };
	        public static final int Emojicon_emojiconSize = 0;
	        public static final int Emojicon_emojiconTextStart = 1;
	        public static final int Emojicon_emojiconTextLength = 2;
	        public static final int Emojicon_emojiconUseSystemDefault = 3;
	        
	        // 控制播放暂停属性
		    public static final int GifView_paused = 1;
		    public static final int GifView_gif = 0;
		    
		    public static final int CustomTheme_gifViewStyle = 0;
		    
		    /**圆角图片 参数
		    */
			public static final int[] RoundedImageView = { android.R.attr.scaleType,
				0x7f010000,
				0x7f010001,
				0x7f010002,
				0x7f010003,
				0x7f010004,
				};
			public static final int RoundedImageView_android_scaleType = 0;
			public static final int RoundedImageView_corner_radius = 1;
			public static final int RoundedImageView_border_width = 2;
			public static final int RoundedImageView_border_color = 3;
			public static final int RoundedImageView_mutate_background = 4;
			public static final int RoundedImageView_oval = 5;
		}

}
