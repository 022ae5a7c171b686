/*
 * A settings menu with five entries: the first four each open a settings screen, and the last
 * resets every setting to its default. The index chosen in handleCommand depends on the order in
 * which initCommands appends the entries. The reset runs on its own thread. It deletes the whole
 * store named by Start.storeName, assigns default values to the static fields of ScanSettings,
 * ViewSettingsScreen, SettingsMenu and NotesSettingsScreen, and calls each class's save method. It
 * then finishes the progress form if one was shown.
 */
package navigator;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import lcdui.MenuList;
import lcdui.ProgressForm;
import lcdui.TimedAlert;
import rms.RecordStoreManager;
import pelrenex.Start;

/**
 * Меню настроек
 */
public final class MainMenuScreen extends MenuList implements Runnable {

    /**
     * Диаграмма загрузки
     */
    private ProgressForm progress;

    /**
     * Параметры вида
     */
    private boolean openSettings() {
        // Открываем окно
        new ViewSettingsScreen(Start.dictionary.translate("DISPLAY"), listener, display, this);
        // The new screen is given this menu as its back screen and is not kept here; returning
        // true marks the command as handled.
        return true;
    }

    /**
     * Параметры времени
     */
    private boolean openTime() {
        // Открываем окно
        new ScanSettings(Start.dictionary.translate("TIME"), listener,
                display, this);
        return true;
    }

    /**
     * Параметры истории
     */
    private boolean openNotes() {
        new NotesSettingsScreen(Start.dictionary.translate("HISTORY_NOTES"), listener, display,
                this);
        return true;
    }

    /**
     * Главное меню настроек
     */
    public MainMenuScreen(String title, int listType, CommandListener listener,
            Display display, Displayable backScreen) {
        super(title, listType, listener, display, backScreen);
    }

    /**
     * Добавление позиций меню
     */
    public final void initCommands() {
        // The parent's commands are set up first. The entries appended below take indices 0 to 4
        // in the order written, and the switch in handleCommand uses those same indices, so
        // reordering one place means reordering the other.
        super.initCommands();

        // Добавляем пункты меню
        append(Start.dictionary.translate("TIME"), null);
        append(Start.dictionary.translate("HISTORY_NOTES"), null);
        append(Start.dictionary.translate("MESSAGES"), null);
        append(Start.dictionary.translate("DISPLAY"), null);
        append(Start.dictionary.translate("DEFAULT"), null);
    }

    /**
     * Параметры сообщений
     */
    private boolean openMessages() {
        // Отображаем данные
        new SettingsMenu(Start.dictionary.translate("MESSAGES"),
                MenuList.MULTIPLE, listener, display, this);
        return true;
    }

    /**
     * Выбор параметров
     */
    public final boolean handleCommand(int commandType, int priority) {
        // Событие родителя
        if (super.handleCommand(commandType, priority)) {
            // Commands the parent handles are never treated as a menu selection.
            return true;
        }
        // Обработка событий
        if (priority == Command.EXIT) {
            // Закрываем окно
            return onExit();
        }
        // Выбор параметров
        switch (getSelectedIndex()) {
        // Параметры времени
        case 0:
            return openTime();
        // Параметры заметок, вложенных в историю
        case 1:
            return openNotes();
        // Параметры сообщений
        case 2:
            return openMessages();
        // Параметры вида
        case 3:
            return openSettings();
        // Параметры по умолчанию (всех настроек сразу)
        case 4:
            // The reset is index 4, the last entry appended in initCommands.
            return startSave();
        }
        // Any selected index outside 0 to 4 returns false, so the command counts as unhandled.
        return false;
    }

    /**
     * Запуск сброса настроек по умолчанию
     */
    private boolean startSave() {
        // Передаётся сообщение
        if (SettingsMenu.saveEnabled == 1) {
            // saveEnabled is read here, before run sets it back to its default. When it is not 1,
            // no new form is created here.
            progress = new ProgressForm(getTitle(), Start.dictionary
                    .translate("SAVING"), listener, display,
                    this);
        }
        // Сброс настроек в параллельном потоке
        new Thread(this).start();
        // true is returned at once, while the reset may still be running on the new thread.
        return true;
    }

    /**
     * Сохранение начальных настроек в параллельном потоке
     */
    public final synchronized void run() {
        // Удаляем существующее
        try {
            // The whole store is removed so no old record survives the reset. A missing store is
            // ignored. Any other store failure shows an alert, but the defaults below are still
            // assigned and saved.
            RecordStoreManager.deleteStore(Start.storeName);
        } catch (RecordStoreNotFoundException rsnfe) {
            // Хранилище не найдено
        } catch (RecordStoreException rse) {
            // Хранилище не было закрыто
            display.setCurrent(new TimedAlert(rse.toString(), AlertType.ERROR, display, this));
        }
        // Настройки планировщика
        ScanSettings.scanSeconds = ScanSettings.defaultScanSeconds;
        // Each block assigns the defaults first and then calls that class's save method, which
        // writes them into the store again.
        ScanSettings.saveSeconds(display, this);
        // Настройки вида
        ViewSettingsScreen.viewMode = ViewSettingsScreen.defaultViewMode;
        ViewSettingsScreen.cellFlag = ViewSettingsScreen.defaultCellFlag;
        ViewSettingsScreen.saveSettings(display, this);
        // Параметры сообщений
        SettingsMenu.addEnabled = SettingsMenu.defaultAdd;
        SettingsMenu.changeEnabled = SettingsMenu.defaultChange;
        SettingsMenu.cleanEnabled = SettingsMenu.defaultClean;
        SettingsMenu.deleteEnabled = SettingsMenu.defaultDelete;
        SettingsMenu.findEnabled = SettingsMenu.defaultFind;
        SettingsMenu.loadEnabled = SettingsMenu.defaultLoad;
        SettingsMenu.newPlaceEnabled = SettingsMenu.defaultNewPlace;
        // saveEnabled is reset only after startSave has already decided whether to show progress.
        SettingsMenu.saveEnabled = SettingsMenu.defaultSave;
        SettingsMenu.startEnabled = SettingsMenu.defaultStart;
        SettingsMenu.stopEnabled = SettingsMenu.defaultStop;
        SettingsMenu.saveSettings(display, this);
        // Параметры заметок, вложенных в историю
        NotesSettingsScreen.wayMode = NotesSettingsScreen.defaultWayMode;
        NotesSettingsScreen.cellFlag = NotesSettingsScreen.defaultCellFlag;
        NotesSettingsScreen.saveSettings(display, this);
        // Диаграмма обновлена, закрываем сообщение
        if (progress != null) {
            // Only a form created in startSave is finished here.
            progress.finish();
        }
    }
}
