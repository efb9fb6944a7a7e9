package com.allelix.mvc.codepromotion.ui.activity;

/**
 * It extends com.allelix.app.ui.activity.ReportDealActivity.java which is shared by all 
 * flavours.
 * It is designed to report an inactive,wrong or any deal related information to 
 * our server.
 * 
 */
public class ReportDealActivity extends com.allelix.app.ui.activity.ReportDealActivity{
	
}
