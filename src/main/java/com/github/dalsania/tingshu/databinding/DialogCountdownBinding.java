/*
 * Binds the countdown dialog layout, rooted in a ScrollView, to thirty public view fields: radio
 * buttons, radio groups, plain buttons, two NumberPicker views, text views and one untyped
 * container. inflate inflates the layout detached, optionally adds it to the parent, and passes
 * the root to bind. bind resolves every field by id in a fixed order and either returns a fully
 * populated binding or throws naming the first missing id. The binding only holds references; it
 * sets no listeners, values or ranges on any view, so all behavior is configured by whoever uses
 * it.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalsania.tingshu.R;

public final class DialogCountdownBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioButton buttonCountdownAlways;

  @NonNull
  public final Button buttonCountdownCancel;

  @NonNull
  public final Button buttonCountdownOk;

  @NonNull
  public final RadioButton buttonCountdownOnetime;

  @NonNull
  public final RadioButton buttonCountdownScreenlock;

  /**
   * buttonPauseBy1 through buttonPauseBy10 are ten separate Button fields, each bound to its own
   * id. Nothing here groups them, so code that treats them as a set must list all ten.
   */
  @NonNull
  public final Button buttonPauseBy1;

  @NonNull
  public final Button buttonPauseBy10;

  @NonNull
  public final Button buttonPauseBy2;

  @NonNull
  public final Button buttonPauseBy3;

  @NonNull
  public final Button buttonPauseBy4;

  @NonNull
  public final Button buttonPauseBy5;

  @NonNull
  public final Button buttonPauseBy6;

  @NonNull
  public final Button buttonPauseBy7;

  @NonNull
  public final Button buttonPauseBy8;

  @NonNull
  public final Button buttonPauseBy9;

  /**
   * The RadioGroup fields and the RadioButton fields are bound independently; this class records
   * no link between a group and its buttons.
   */
  @NonNull
  public final RadioGroup countdownRememberRadiogroup;

  @NonNull
  public final RadioButton countdownSensorClose;

  @NonNull
  public final RadioButton countdownSensorHigh;

  @NonNull
  public final RadioButton countdownSensorLow;

  @NonNull
  public final RadioButton countdownSensorMedium;

  /**
   * npHour and npMinute are plain NumberPicker references; this class sets no minimum, maximum or
   * value on them, so any range must be set by the caller before use.
   */
  @NonNull
  public final NumberPicker npHour;

  @NonNull
  public final NumberPicker npMinute;

  /**
   * Declared as View rather than a widget type, so bind accepts a view of any type at this id and
   * only checks that it is present.
   */
  @NonNull
  public final View sensitivityContainer;

  @NonNull
  public final RadioGroup sensorGroup;

  @NonNull
  public final TextView sensorTitle;

  @NonNull
  public final RadioGroup shakeGroup;

  @NonNull
  public final RadioButton shakeSensorPlayPause;

  @NonNull
  public final RadioButton shakeSensorTimer;

  @NonNull
  public final TextView textCountdown;

  @NonNull
  public final TextView textPauseByCount;

  /**
   * Takes all views positionally, so bind must pass them in exactly this order. Many parameters
   * share a type, such as ten Buttons in a row, so a swapped argument would still compile but
   * attach the wrong view to a field.
   */
  private DialogCountdownBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton buttonCountdownAlways, @NonNull Button buttonCountdownCancel,
      @NonNull Button buttonCountdownOk, @NonNull RadioButton buttonCountdownOnetime,
      @NonNull RadioButton buttonCountdownScreenlock, @NonNull Button buttonPauseBy1,
      @NonNull Button buttonPauseBy10, @NonNull Button buttonPauseBy2,
      @NonNull Button buttonPauseBy3, @NonNull Button buttonPauseBy4, @NonNull Button buttonPauseBy5,
      @NonNull Button buttonPauseBy6, @NonNull Button buttonPauseBy7, @NonNull Button buttonPauseBy8,
      @NonNull Button buttonPauseBy9, @NonNull RadioGroup countdownRememberRadiogroup,
      @NonNull RadioButton countdownSensorClose, @NonNull RadioButton countdownSensorHigh,
      @NonNull RadioButton countdownSensorLow, @NonNull RadioButton countdownSensorMedium,
      @NonNull NumberPicker npHour, @NonNull NumberPicker npMinute,
      @NonNull View sensitivityContainer, @NonNull RadioGroup sensorGroup,
      @NonNull TextView sensorTitle, @NonNull RadioGroup shakeGroup,
      @NonNull RadioButton shakeSensorPlayPause, @NonNull RadioButton shakeSensorTimer,
      @NonNull TextView textCountdown, @NonNull TextView textPauseByCount) {
    this.rootView = rootView;
    this.buttonCountdownAlways = buttonCountdownAlways;
    this.buttonCountdownCancel = buttonCountdownCancel;
    this.buttonCountdownOk = buttonCountdownOk;
    this.buttonCountdownOnetime = buttonCountdownOnetime;
    this.buttonCountdownScreenlock = buttonCountdownScreenlock;
    this.buttonPauseBy1 = buttonPauseBy1;
    this.buttonPauseBy10 = buttonPauseBy10;
    this.buttonPauseBy2 = buttonPauseBy2;
    this.buttonPauseBy3 = buttonPauseBy3;
    this.buttonPauseBy4 = buttonPauseBy4;
    this.buttonPauseBy5 = buttonPauseBy5;
    this.buttonPauseBy6 = buttonPauseBy6;
    this.buttonPauseBy7 = buttonPauseBy7;
    this.buttonPauseBy8 = buttonPauseBy8;
    this.buttonPauseBy9 = buttonPauseBy9;
    this.countdownRememberRadiogroup = countdownRememberRadiogroup;
    this.countdownSensorClose = countdownSensorClose;
    this.countdownSensorHigh = countdownSensorHigh;
    this.countdownSensorLow = countdownSensorLow;
    this.countdownSensorMedium = countdownSensorMedium;
    this.npHour = npHour;
    this.npMinute = npMinute;
    this.sensitivityContainer = sensitivityContainer;
    this.sensorGroup = sensorGroup;
    this.sensorTitle = sensorTitle;
    this.shakeGroup = shakeGroup;
    this.shakeSensorPlayPause = shakeSensorPlayPause;
    this.shakeSensorTimer = shakeSensorTimer;
    this.textCountdown = textCountdown;
    this.textPauseByCount = textPauseByCount;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that was passed to bind when the binding was built.
    return rootView;
  }

  @NonNull
  public static DialogCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build the root's LayoutParams from, so the
    // root's layout attributes are not applied. Use the three-argument overload when the parent is
    // known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, because inflating with attachToRoot true would return the parent
    // rather than the layout root that bind needs. Attaching is done explicitly below.
    View root = inflater.inflate(R.layout.dialog_countdown, parent, false);
    // attachToParent true requires a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCountdownBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so the first missing view can be reported.
    int id;
    missingId: {
      // Lookups run in the same text-sorted order as the fields, and that order decides which id
      // is reported when several are missing. A view found with the wrong type fails at the typed
      // assignment with ClassCastException instead of being reported as missing.
      id = R.id.button_countdown_always;
      RadioButton buttonCountdownAlways = ViewBindings.findChildViewById(rootView, id);
      if (buttonCountdownAlways == null) {
        break missingId;
      }

      id = R.id.button_countdown_cancel;
      Button buttonCountdownCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCountdownCancel == null) {
        break missingId;
      }

      id = R.id.button_countdown_ok;
      Button buttonCountdownOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonCountdownOk == null) {
        break missingId;
      }

      id = R.id.button_countdown_onetime;
      RadioButton buttonCountdownOnetime = ViewBindings.findChildViewById(rootView, id);
      if (buttonCountdownOnetime == null) {
        break missingId;
      }

      id = R.id.button_countdown_screenlock;
      RadioButton buttonCountdownScreenlock = ViewBindings.findChildViewById(rootView, id);
      if (buttonCountdownScreenlock == null) {
        break missingId;
      }

      id = R.id.button_pause_by1;
      Button buttonPauseBy1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy1 == null) {
        break missingId;
      }

      // button_pause_by10 is checked before button_pause_by2 because of the text ordering; if both
      // are missing, the exception names button_pause_by10.
      id = R.id.button_pause_by10;
      Button buttonPauseBy10 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy10 == null) {
        break missingId;
      }

      id = R.id.button_pause_by2;
      Button buttonPauseBy2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy2 == null) {
        break missingId;
      }

      id = R.id.button_pause_by3;
      Button buttonPauseBy3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy3 == null) {
        break missingId;
      }

      id = R.id.button_pause_by4;
      Button buttonPauseBy4 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy4 == null) {
        break missingId;
      }

      id = R.id.button_pause_by5;
      Button buttonPauseBy5 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy5 == null) {
        break missingId;
      }

      id = R.id.button_pause_by6;
      Button buttonPauseBy6 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy6 == null) {
        break missingId;
      }

      id = R.id.button_pause_by7;
      Button buttonPauseBy7 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy7 == null) {
        break missingId;
      }

      id = R.id.button_pause_by8;
      Button buttonPauseBy8 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy8 == null) {
        break missingId;
      }

      id = R.id.button_pause_by9;
      Button buttonPauseBy9 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseBy9 == null) {
        break missingId;
      }

      id = R.id.countdown_remember_radiogroup;
      RadioGroup countdownRememberRadiogroup = ViewBindings.findChildViewById(rootView, id);
      if (countdownRememberRadiogroup == null) {
        break missingId;
      }

      id = R.id.countdown_sensor_close;
      RadioButton countdownSensorClose = ViewBindings.findChildViewById(rootView, id);
      if (countdownSensorClose == null) {
        break missingId;
      }

      id = R.id.countdown_sensor_high;
      RadioButton countdownSensorHigh = ViewBindings.findChildViewById(rootView, id);
      if (countdownSensorHigh == null) {
        break missingId;
      }

      id = R.id.countdown_sensor_low;
      RadioButton countdownSensorLow = ViewBindings.findChildViewById(rootView, id);
      if (countdownSensorLow == null) {
        break missingId;
      }

      id = R.id.countdown_sensor_medium;
      RadioButton countdownSensorMedium = ViewBindings.findChildViewById(rootView, id);
      if (countdownSensorMedium == null) {
        break missingId;
      }

      id = R.id.np_hour;
      NumberPicker npHour = ViewBindings.findChildViewById(rootView, id);
      if (npHour == null) {
        break missingId;
      }

      id = R.id.np_minute;
      NumberPicker npMinute = ViewBindings.findChildViewById(rootView, id);
      if (npMinute == null) {
        break missingId;
      }

      id = R.id.sensitivity_container;
      // Assigned to a plain View, so unlike the other lookups no type check happens here and any
      // view at this id passes.
      View sensitivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (sensitivityContainer == null) {
        break missingId;
      }

      id = R.id.sensor_group;
      RadioGroup sensorGroup = ViewBindings.findChildViewById(rootView, id);
      if (sensorGroup == null) {
        break missingId;
      }

      id = R.id.sensor_title;
      TextView sensorTitle = ViewBindings.findChildViewById(rootView, id);
      if (sensorTitle == null) {
        break missingId;
      }

      id = R.id.shake_group;
      RadioGroup shakeGroup = ViewBindings.findChildViewById(rootView, id);
      if (shakeGroup == null) {
        break missingId;
      }

      id = R.id.shake_sensor_play_pause;
      RadioButton shakeSensorPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (shakeSensorPlayPause == null) {
        break missingId;
      }

      id = R.id.shake_sensor_timer;
      RadioButton shakeSensorTimer = ViewBindings.findChildViewById(rootView, id);
      if (shakeSensorTimer == null) {
        break missingId;
      }

      id = R.id.text_countdown;
      TextView textCountdown = ViewBindings.findChildViewById(rootView, id);
      if (textCountdown == null) {
        break missingId;
      }

      // Final lookup: removing any one of these ids from the layout makes every bind call throw,
      // not only for code that uses the removed field.
      id = R.id.text_pause_by_count;
      TextView textPauseByCount = ViewBindings.findChildViewById(rootView, id);
      if (textPauseByCount == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded; the cast requires the layout root to be a
      // ScrollView.
      return new DialogCountdownBinding((ScrollView) rootView, buttonCountdownAlways,
          buttonCountdownCancel, buttonCountdownOk, buttonCountdownOnetime,
          buttonCountdownScreenlock, buttonPauseBy1, buttonPauseBy10, buttonPauseBy2,
          buttonPauseBy3, buttonPauseBy4, buttonPauseBy5, buttonPauseBy6, buttonPauseBy7,
          buttonPauseBy8, buttonPauseBy9, countdownRememberRadiogroup, countdownSensorClose,
          countdownSensorHigh, countdownSensorLow, countdownSensorMedium, npHour, npMinute,
          sensitivityContainer, sensorGroup, sensorTitle, shakeGroup, shakeSensorPlayPause,
          shakeSensorTimer, textCountdown, textPauseByCount);
    }
    // Reached only via break, so id holds the first id whose lookup returned null; getResourceName
    // turns it into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
