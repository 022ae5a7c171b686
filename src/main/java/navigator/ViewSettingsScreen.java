/*
 * A form with two exclusive choices: how the list is shown (LIST or STRING) and whether a message
 * is shown (YES or NO). initCommands builds both choices and loads viewMode and cellFlag from
 * records 3 and 14 of Start.storeName. It then selects the matching entries. Any command that the
 * parent does not handle and that is not EXIT starts a save on a new thread. That thread copies
 * the selections into the static fields, writes both records, and may remove the last item of the
 * open navigator. The same static fields are set and saved by the reset in MainMenuScreen.
 */
package navigator;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import lcdui.BaseForm;
import lcdui.ProgressForm;
import lcdui.TimedAlert;
import rms.RecordStoreManager;
import pelrenex.Start;

/**
 * Вид списка и сообщений
 */
public final class ViewSettingsScreen extends BaseForm implements Runnable {

    /**
     * Отображение прогресса
     */
    private ProgressForm progress;

    /**
     * Вид списка
     */
    private ChoiceGroup viewChoice;

    /**
     * Показ сообщения
     */
    private ChoiceGroup cellChoice;

    /**
     * Представление списка резюме (для View)
     */
    protected static byte viewMode;

    /**
     * Представление списка резюме
     */
    protected static byte defaultViewMode = 1;

    /**
     * Сообщение (для View)
     */
    protected static byte cellFlag;

    /**
     * Сообщение
     */
    protected static byte defaultCellFlag = 1;

    /**
     * Обработчик событий (по-умолчанию)
     */
    public ViewSettingsScreen(String title, CommandListener listener, Display display,
            Displayable backScreen) {
        // Производим настройку
        super(title, listener, display, backScreen);
    }

    /**
     * Отслеживание нажатий кнопок
     */
    public final boolean handleCommand(int commandType, int priority) {
        // Отслеживание нажатий кнопок
        if (super.handleCommand(commandType, priority)) {
            // Commands the parent handles never start a save.
            return true;
        }
        // Обработка событий
        if (priority == Command.EXIT) {
            // Закрытие окна
            return onExit();
        }
        // Сохраняем изменения
        startSave();
        // Every other command, not only the SAVE command added below, starts a save; true is
        // returned before the thread has written anything.
        return true;
    }

    /**
     * Назначение комманд кнопок
     */
    public final void initCommands() {
        // Отображение кнопок
        super.initCommands();

        // Назначение кнопок
        addCommand(new Command(Start.dictionary.translate("SAVE"), Command.ITEM, 8));

        // Вид списка
        viewChoice = new ChoiceGroup(Start.dictionary.translate("VIEW"), Choice.EXCLUSIVE,
                new String[] { Start.dictionary.translate("LIST"), Start.dictionary.translate("STRING") }, null);
        append(viewChoice);
        // Сообщение
        cellChoice = new ChoiceGroup(Start.dictionary.translate("SHOW_CELL"), Choice.EXCLUSIVE,
                new String[] { Start.dictionary.translate("YES"), Start.dictionary.translate("NO") }, null);
        append(cellChoice);

        // Берём новые данные
        loadSettings(display, this);

        // Устанавливаем настройки
        // Выбираем вид списка
        switch (viewMode) {
        // viewMode 1 selects LIST (index 0) and 0 selects STRING (index 1). Any other value leaves
        // the exclusive group with its own default selection.
        case 0:
            viewChoice.setSelectedIndex(1, true);
            break;
        case 1:
            viewChoice.setSelectedIndex(0, true);
            break;
        }
        // Указываем отображение сообщения
        switch (cellFlag) {
        // cellFlag maps the same way: 1 selects YES (index 0) and 0 selects NO (index 1).
        case 0:
            cellChoice.setSelectedIndex(1, true);
            break;
        case 1:
            cellChoice.setSelectedIndex(0, true);
            break;
        }
    }

    /**
     * Чтение настроек
     */
    public static void loadSettings(Display display, Displayable displayable) {
        String record;
        // Загружаем настройки
        RecordStoreManager loader = new RecordStoreManager(display,
                displayable);
        // When the store does not open, both values take their defaults and nothing is read.
        if (!loader.openStore(Start.storeName, true)) {
            // Хранилище не открылось, устанавливаем по умолчанию
            viewMode = defaultViewMode;
            cellFlag = defaultCellFlag;
            return;
        }
        // Чтение вида списка резюме
        record = loader.readRecord(3);
        // A missing record 3 means the default; the same rule applies to record 14 below.
        if (record == null) {
            // Настройки по умолчанию
            viewMode = defaultViewMode;
        } else {
            try {
                // Читаем существующие данные
                viewMode = Byte.parseByte(record);
            } catch (NumberFormatException nfe) {
                // On unparsable text an alert is shown and viewMode keeps the value it had before
                // this call.
                display.setCurrent(new TimedAlert(nfe.toString(),
                        AlertType.ERROR, display, displayable));
            }
        }
        // Чтение параметра сообщения
        record = loader.readRecord(14);
        if (record == null) {
            // Настройки по умолчанию
            cellFlag = defaultCellFlag;
        } else {
            try {
                // Читаем существующие данные
                cellFlag = Byte.parseByte(record);
            } catch (NumberFormatException nfe) {
                display.setCurrent(new TimedAlert(nfe.toString(),
                        AlertType.ERROR, display, displayable));
            }
        }
        // The store is closed here only when it was opened above.
        loader.closeStore();
    }

    /**
     * Выбор действия
     */
    public final synchronized void run() {
        // Сохранение списка
        boolean[] flags = new boolean[viewChoice.size()];
        viewChoice.getSelectedFlags(flags);
        // Статус списка
        if (flags[0]) {
            // The flags array follows the choice order, so LIST chosen (flags[0] true) stores 1
            // and STRING stores 0. This inverts the index mapping used in initCommands.
            viewMode = 1;
        } else {
            viewMode = 0;
        }

        // Сохранение отображения сообщения
        flags = new boolean[cellChoice.size()];
        cellChoice.getSelectedFlags(flags);
        if (flags[0]) {
            // YES chosen stores 1 and NO stores 0, matching the defaults of 1 when no record
            // exists.
            cellFlag = 1;
        } else {
            cellFlag = 0;
        }

        // Сохранение данных
        saveSettings(display, this);

        // Закрываем окно
        // Очистка диаграммы
        if (progress != null) {
            // Only a form created in startSave is finished.
            progress.finish();
        }
    }

    /**
     * Открытие окна сохранения и запись настроек в параллельном потоке
     */
    private void startSave() {
        // Передача сообщения
        if (SettingsMenu.saveEnabled == 1) {
            // When saveEnabled is not 1, no form is created here, and run only finishes one that
            // is set.
            progress = new ProgressForm(getTitle(), Start.dictionary
                    .translate("SAVING"), listener, display,
                    this);
        }
        // Запись
        new Thread(this).start();
    }

    /**
     * Событие: Сохранить настройки
     */
    protected static void saveSettings(Display display, Displayable displayable) {
        // Загружаем настройки
        RecordStoreManager loader = new RecordStoreManager(display,
                displayable);
        // If the store does not open, nothing is written and the navigator is left unchanged.
        if (!loader.openStore(Start.storeName, true)) {
            return;
        }
        // Сохранение вида списка резюме
        // Вид списка
        try {
            // The byte is stored as decimal text, for example 1 becomes "1", which is the form
            // loadSettings parses with Byte.parseByte.
            byte[] buffer = String.valueOf(ViewSettingsScreen.viewMode)
                    .getBytes(Start.encoding);
            loader
                    .writeRecord(3, buffer, 0, buffer.length);
        } catch (UnsupportedEncodingException uee) {
            display.setCurrent(new TimedAlert(uee.toString(),
                    AlertType.ERROR, display, displayable));
        }
        // Отображение сообщения
        try {
            // Each write has its own try block, so an encoding failure on record 3 does not stop
            // the attempt on record 14.
            byte[] buffer = String.valueOf(ViewSettingsScreen.cellFlag)
                    .getBytes(Start.encoding);
            loader.writeRecord(14,
                    buffer, 0, buffer.length);
        } catch (UnsupportedEncodingException uee) {
            display.setCurrent(new TimedAlert(uee.toString(),
                    AlertType.ERROR, display, displayable));
        }
        // Закрываем хранилище
        loader.closeStore();
        // Навигатор не открыт, выходим
        if (NavigatorList.activeInstance == null) {
            // Without an open navigator, only the store is updated.
            return;
        }
        // Изменения для навигатора
        switch (viewMode) {
        // Only viewMode 0 changes the open navigator. With a navigator of 5 items, the call passes
        // size() - 1 = 4, the index of the last item. viewMode 1 leaves it unchanged.
        case 0:
            // Удаляем список
            NavigatorList.activeInstance.removeItems(NavigatorList.activeInstance.size()-1);
            break;
        }
    }
}
