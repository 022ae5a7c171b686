/*
 * Shows ten on/off options as a list whose checked states mirror static byte flags, and keeps
 * those flags in the shared record store. initCommands appends the items at fixed positions, calls
 * loadSettings to fill the flags from the store, and copies each flag onto its item's selection.
 * Any command other than exit runs startSaving. That may open a progress form, then starts a
 * thread whose run reads the selections back into the flags and calls saveSettings. The flags are
 * static, so other code sees the values read or saved here, and loadSettings and saveSettings must
 * use the same record id for each flag.
 */
package navigator;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class SettingsMenu
        extends lcdui.MenuList
        implements Runnable {

  /**
   * Each default is 1 and is used when the store cannot be opened or a flag's record is absent;
   * the paired flag starts at 0 until loadSettings assigns it.
   */
  protected static byte defaultAdd = 1;
  protected static byte addEnabled;

  protected static byte defaultChange = 1;
  protected static byte changeEnabled;

  protected static byte defaultClean = 1;
  protected static byte cleanEnabled;

  protected static byte defaultDelete = 1;
  protected static byte deleteEnabled;

  protected static byte defaultFind = 1;
  protected static byte findEnabled;

  protected static byte defaultLoad = 1;
  /**
   * Unlike the other flags this one is public, so code outside the package can read or set it.
   */
  public static byte loadEnabled;

  protected static byte defaultNewPlace = 1;
  protected static byte newPlaceEnabled;

  protected static byte defaultSave = 1;
  protected static byte saveEnabled;

  protected static byte defaultStart = 1;
  protected static byte startEnabled;

  protected static byte defaultStop = 1;
  protected static byte stopEnabled;

  /**
   * List positions set by initCommands in append order: add 0, load 1, start 2, change 3, new
   * place 4, stop 5, clean 6, find 7, save 8, delete 9. run indexes the selection array with them,
   * so reordering the appends means updating these together.
   */
  private byte addIndex;

  private byte changeIndex;

  private byte cleanIndex;

  private byte deleteIndex;

  private byte findIndex;

  private byte loadIndex;

  private byte newPlaceIndex;

  private byte saveIndex;

  private byte startIndex;

  private byte stopIndex;

  /**
   * Created only by startSaving when saveEnabled is 1; run finishes it after saving whenever it is
   * set.
   */
  private lcdui.ProgressForm progress;


  public SettingsMenu(
          String title,
          int listType,
          CommandListener listener,
          Display display,
          Displayable parent
  ) {

      super(title, listType, listener, display, parent);

  }


  /**
   * The superclass gets the command first, and if it consumes it nothing else happens. Priority 7
   * exits, and every other priority, including the SAVE command's 8, starts a save, so all of them
   * return true.
   */
  public final boolean handleCommand(
          int commandType,
          int priority
  ) {

      if ( super.handleCommand(commandType, priority) ) {

          return true;
      }

      if ( priority == 7 ) {

          return onExit();

      }

      startSaving();

      return true;
  }


  public final void initCommands() {

    super.initCommands();

    // Priority 8 is not the exit priority 7, so choosing this command reaches startSaving.
    addCommand(
      new javax.microedition.lcdui.
      Command(
        pelrenex.Start.dictionary.translate("SAVE"),
        javax.microedition.lcdui.Command.ITEM,
        8
      )
    );

    addIndex = 0;

    append(
      pelrenex.Start.dictionary.translate("ADDING"),
      null
    );

    loadIndex = 1;

    append(
      pelrenex.Start.dictionary.translate("LOADING"),
      null
    );

    startIndex = 2;

    append(
      pelrenex.Start.dictionary.translate("STARTING"),
      null
    );

    changeIndex = 3;

    append(
      pelrenex.Start.dictionary.translate("CHANGING"),
      null
    );

    newPlaceIndex = 4;

    append(
      pelrenex.Start.dictionary.translate("NEW_PLACE"),
      null
    );

    stopIndex = 5;

    append(
      pelrenex.Start.dictionary.translate("STOPING"),
      null
    );

    cleanIndex = 6;

    append(
      pelrenex.Start.dictionary.translate("CLEANING"),
      null
    );

    findIndex = 7;

    append(
      pelrenex.Start.dictionary.translate("FINDING"),
      null
    );

    saveIndex = 8;

    append(
      pelrenex.Start.dictionary.translate("SAVING"),
      null
    );

    deleteIndex = 9;

    append(
      pelrenex.Start.dictionary.translate("DELETING"),
      null
    );

    // The flags must be loaded before the switches below copy them onto the items; a flag holding
    // anything other than 0 or 1 leaves its item's selection as it was.
    loadSettings(display, this);

    // Example: record 9 holding "0" gives addEnabled 0, so item 0 is shown unchecked, and "1"
    // shows it checked; each flag below follows the same pattern.
    switch ( addEnabled ) {

        case 0:
                setSelectedIndex( addIndex, false );

                break;

        case 1:
                setSelectedIndex( addIndex, true );

                break;

        default:

            break;

    }

    switch ( changeEnabled ) {

        case 0:
                setSelectedIndex( changeIndex, false );

                break;

        case 1:
                setSelectedIndex( changeIndex, true );

                break;

        default:

            break;

    }

    switch ( cleanEnabled ) {

        case 0:
                setSelectedIndex( cleanIndex, false );

                break;

        case 1:
                setSelectedIndex( cleanIndex, true );

                break;

        default:

            break;

    }

    switch ( deleteEnabled ) {

        case 0:
                setSelectedIndex( deleteIndex, false );

                break;

        case 1:
                setSelectedIndex( deleteIndex, true );

                break;

        default:

            break;

    }

    switch ( findEnabled ) {

        case 0:
                setSelectedIndex( findIndex, false );

                break;

        case 1:
                setSelectedIndex( findIndex, true );

                break;

        default:

            break;

    }

    switch ( loadEnabled ) {

        case 0:
                setSelectedIndex( loadIndex, false );

                break;

        case 1:
                setSelectedIndex( loadIndex, true );

                break;

        default:

            break;

    }

    switch ( newPlaceEnabled ) {

        case 0:
                setSelectedIndex( newPlaceIndex, false );

                break;

        case 1:
                setSelectedIndex( newPlaceIndex, true );

                break;

        default:

            break;

    }

    switch ( saveEnabled ) {

        case 0:
                setSelectedIndex( saveIndex, false );

                break;

        case 1:
                setSelectedIndex( saveIndex, true );

                break;

        default:

            break;

    }

    switch ( startEnabled ) {

        case 0:
                setSelectedIndex( startIndex, false );

                break;

        case 1:
                setSelectedIndex( startIndex, true );

                break;

        default:

            break;

    }

    switch ( stopEnabled ) {

        case 0:
                setSelectedIndex( stopIndex, false );

                break;

        case 1:
                setSelectedIndex( stopIndex, true );

                break;

        default:

            break;

    }

  }


  // Each flag is kept as a decimal string in its own record of the settings store.
  public static void loadSettings(
    Display display,
    Displayable parent
  ) {

    // A new manager is made on each call and the store is closed at the end when it was opened, so
    // nothing stays open between loads.
    rms.RecordStoreManager store;

    String buffer;

    store =
      new rms.RecordStoreManager(display, parent);

    // If the store cannot be opened or created, every flag is reset to its default rather than
    // keeping an earlier value.
    if (
      !(
        store.openStore(
          pelrenex.Start.storeName,
          true
        )
      )
    ) {

      addEnabled = defaultAdd;
      changeEnabled = defaultChange;
      cleanEnabled = defaultClean;
      deleteEnabled = defaultDelete;
      findEnabled = defaultFind;
      loadEnabled = defaultLoad;
      newPlaceEnabled = defaultNewPlace;
      saveEnabled = defaultSave;
      startEnabled = defaultStart;
      stopEnabled = defaultStop;

      return;
    }

    // Record ids are fixed per flag and must match those saveSettings writes: add 9, change 10,
    // clean 8, delete 11, find 12, load 7, new place 4, save 6, start 16, stop 17.
    buffer = store.readRecord(9);

    // A missing record gives the default. Text that Byte.parseByte rejects, such as "200" or "x",
    // shows an error alert and leaves the flag at its previous value, which is 0 if it was never
    // set. The same handling repeats for each record below.
    if ( buffer == null ) {

      addEnabled = defaultAdd;

    } else {

      try {

        addEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(10);

    if ( buffer == null ) {

      changeEnabled = defaultChange;

    } else {

      try {

        changeEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(8);

    if ( buffer == null ) {

      cleanEnabled = defaultClean;

    } else {

      try {

        cleanEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(11);

    if ( buffer == null ) {

      deleteEnabled = defaultDelete;

    } else {

      try {

        deleteEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(12);

    if ( buffer == null ) {

      findEnabled = defaultFind;

    } else {

      try {

        findEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(7);

    if ( buffer == null ) {

      loadEnabled = defaultLoad;

    } else {

      try {

        loadEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(4);

    if ( buffer == null ) {

      newPlaceEnabled = defaultNewPlace;

    } else {

      try {

        newPlaceEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(6);

    if ( buffer == null ) {

      saveEnabled = defaultSave;

    } else {

      try {

        saveEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(16);

    if ( buffer == null ) {

      startEnabled = defaultStart;

    } else {

      try {

        startEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    buffer = store.readRecord(17);

    if ( buffer == null ) {

      stopEnabled = defaultStop;

    } else {

      try {

        stopEnabled = Byte.parseByte(buffer);

      } catch ( NumberFormatException exception ) {

        display.setCurrent(
          new lcdui.TimedAlert(
            exception.toString(),
            javax.microedition.lcdui.AlertType.ERROR,
            display,
            parent
          )
        );

      }

    }

    store.closeStore();

  }


  /**
   * Runs on the thread startSaving starts, and is synchronized so overlapping saves cannot
   * interleave their flag updates and writes. The array is sized to the list so each index field
   * addresses its item; every checked item becomes 1 and every unchecked one 0.
   */
  public final synchronized void run() {

    boolean selected[] =
      new boolean [size()];

    getSelectedFlags(selected);

    if ( selected[addIndex] ) {

      addEnabled = 1;

    } else {

      addEnabled = 0;

    }

    if ( selected[changeIndex] ) {

      changeEnabled = 1;

    } else {

      changeEnabled = 0;

    }

    if ( selected[cleanIndex] ) {

      cleanEnabled = 1;

    } else {

      cleanEnabled = 0;

    }

    if ( selected[deleteIndex] ) {

      deleteEnabled = 1;

    } else {

      deleteEnabled = 0;

    }

    if ( selected[findIndex] ) {

      findEnabled = 1;

    } else {

      findEnabled = 0;

    }

    if ( selected[loadIndex] ) {

      loadEnabled = 1;

    } else {

      loadEnabled = 0;

    }

    if ( selected[newPlaceIndex] ) {

      newPlaceEnabled = 1;

    } else {

      newPlaceEnabled = 0;

    }

    if ( selected[saveIndex] ) {

      saveEnabled = 1;

    } else {

      saveEnabled = 0;

    }

    if ( selected[startIndex] ) {

      startEnabled = 1;

    } else {

      startEnabled = 0;

    }

    if ( selected[stopIndex] ) {

      stopEnabled = 1;

    } else {

      stopEnabled = 0;

    }

    // Saving follows the update of all ten flags, so the store receives one consistent set. The
    // progress form, if any, is finished afterwards even when the store could not be opened.
    saveSettings(display, this);

    if ( progress != null ) {

      progress.finish();

    }

  }


  /**
   * saveEnabled is read here before run refreshes it from the list, so the loaded or last saved
   * value decides whether this save shows a progress form. The work then runs on a new thread
   * rather than on the one that delivered the command.
   */
  private void startSaving() {

    if ( saveEnabled == 1 ) {

      progress =
        new lcdui.ProgressForm(
          getTitle(),
          pelrenex.Start.dictionary.translate("SAVING"),
          listener,
          display,
          this
        );

    }

    new Thread(this).start();

  }


  /**
   * If the store cannot be opened, the method returns without writing and without an alert. Each
   * flag becomes decimal text (1 becomes "1"), is encoded with the shared encoding and goes to the
   * same record id that loadSettings reads.
   */
  protected static void saveSettings(
    Display display,
    Displayable parent
  ) {

    rms.RecordStoreManager store;

    byte bytes[];

    store =
      new rms.RecordStoreManager(display, parent);

    if (
      !(
        store.openStore(
          pelrenex.Start.storeName,
          true
        )
      )
    ) {

      return;

    }

    // All writes share one try, so if the encoding is unsupported the first conversion throws,
    // every write is skipped and one alert is shown; the store is still closed afterwards.
    try {

      bytes =
        String.valueOf(addEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(9, bytes, 0, bytes.length);

      bytes =
        String.valueOf(changeEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(10, bytes, 0, bytes.length);

      bytes =
        String.valueOf(cleanEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(8, bytes, 0, bytes.length);

      bytes =
        String.valueOf(deleteEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(11, bytes, 0, bytes.length);

      bytes =
        String.valueOf(findEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(12, bytes, 0, bytes.length);

      bytes =
        String.valueOf(loadEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(7, bytes, 0, bytes.length);

      bytes =
        String.valueOf(newPlaceEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(4, bytes, 0, bytes.length);

      bytes =
        String.valueOf(saveEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(6, bytes, 0, bytes.length);

      bytes =
        String.valueOf(startEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(16, bytes, 0, bytes.length);

      bytes =
        String.valueOf(stopEnabled).
        getBytes(pelrenex.Start.encoding);

      store.writeRecord(17, bytes, 0, bytes.length);

    } catch ( java.io.UnsupportedEncodingException exception ) {

      display.setCurrent(
        new lcdui.TimedAlert(
          exception.toString(),
          javax.microedition.lcdui.AlertType.ERROR,
          display,
          parent
        )
      );

    }

    store.closeStore();

  }

}
