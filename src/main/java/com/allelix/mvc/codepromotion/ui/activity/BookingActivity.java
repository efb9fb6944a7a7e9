package com.allelix.mvc.codepromotion.ui.activity;

/**
 * It extends com.allelix.app.ui.activity.BookingActivity.java which is shared by all 
 * flavours.
 * It shows the booking information of the date range purchasable condition.
 * 
 */
public class BookingActivity extends com.allelix.app.ui.activity.BookingActivity {

}
