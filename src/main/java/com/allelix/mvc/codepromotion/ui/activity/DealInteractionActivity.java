package com.allelix.mvc.codepromotion.ui.activity;

/**
 * It extends com.allelix.app.ui.activity.DealInteractionActivity.java which is shared by all 
 * flavours.
 * It shows the events occurring inside the activity of list of resultSet.
 * 
 */
public class DealInteractionActivity extends com.allelix.app.ui.activity.DealInteractionActivity {
	
}
