package navigator;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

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
 * Встраивание историй в страницу
 */
public final class NotesSettingsScreen extends BaseForm implements Runnable {

    /**
     * Отображение прогресса
     */
    private ProgressForm progress;

    /**
     * Применение
     */
    private ChoiceGroup wayChoice;

    /**
     * Показ сообщения
     */
    private ChoiceGroup cellChoice;

    /**
     * Добавление фонового рисунка (для Way)
     */
    protected static byte wayMode;

    /**
     * Добавление фонового рисунка
     */
    protected static byte defaultWayMode = 1;

    /**
     * Сообщение (для Way)
     */
    protected static byte cellFlag;

    /**
     * Сообщение
     */
    protected static byte defaultCellFlag = 1;

    /**
     * Обработчик событий (по-умолчанию)
     */
    public NotesSettingsScreen(String title, CommandListener listener, Display display,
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
            return true;
        }
        // Обработка событий
        if (priority == Command.EXIT) {
            // Закрытие окна
            return onExit();
        }
        // Сохраняем изменения
        startSave();
        // Any command that the parent does not handle and that is not EXIT is taken as Save.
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

        // Вложенные заметки
        wayChoice = new ChoiceGroup(Start.dictionary.translate("WAY"), Choice.EXCLUSIVE,
                new String[] { Start.dictionary.translate("YES_ADD"),
                        Start.dictionary.translate("YES_NEW"),
                        Start.dictionary.translate("NO") }, null);
        append(wayChoice);
        // Сообщение
        cellChoice = new ChoiceGroup(Start.dictionary.translate("SHOW_CELL"), Choice.EXCLUSIVE,
                new String[] { Start.dictionary.translate("YES"), Start.dictionary.translate("NO") }, null);
        append(cellChoice);

        // Берём новые данные
        loadSettings(display, this);

        // Устанавливаем настройки
        // Встраивание историй в страницу
        switch (wayMode) {
        // Stored values map in reverse order: 2 is the first option, 1 the second and 0 the third
        // (NO). run() uses the same mapping. Other values leave the group's default selection.
        case 0:
            wayChoice.setSelectedIndex(2, true);
            break;
        case 1:
            wayChoice.setSelectedIndex(1, true);
            break;
        case 2:
            wayChoice.setSelectedIndex(0, true);
            break;
        }
        // Указываем отображение сообщения
        switch (cellFlag) {
        // 1 is YES (index 0) and 0 is NO (index 1).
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
        // If the store does not open, both fields fall back to defaults and nothing is read.
        if (!loader.openStore(Start.storeName, true)) {
            // Хранилище не открылось, устанавливаем по умолчанию
            cellFlag = defaultCellFlag;
            wayMode = defaultWayMode;
            return;
        }
        // Чтение встраивания историй в страницу
        record = loader.readRecord(5);
        // Record 5 holds wayMode as decimal text. A missing record means the default.
        if (record == null) {
            // Настройки по умолчанию
            wayMode = defaultWayMode;
        } else {
            try {
                // Читаем существующие данные
                wayMode = Byte.parseByte(record);
            } catch (NumberFormatException nfe) {
                // On unparsable text an alert is shown and the field keeps its previous value.
                display.setCurrent(new TimedAlert(nfe.toString(),
                        AlertType.ERROR, display, displayable));
            }
        }
        // Чтение параметра сообщения
        record = loader.readRecord(13);
        // Record 13 holds this screen's message flag. ViewSettingsScreen keeps its own flag in
        // record 14.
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
        loader.closeStore();
    }

    /**
     * Выбор действия
     */
    public final synchronized void run() {
        // Сохранение параметров вставки
        boolean[] wayFlag = new boolean[wayChoice.size()];
        // The first option is stored as 2 and the second as 1. Any other choice, including none,
        // gives 0.
        wayChoice.getSelectedFlags(wayFlag);
        // Добавляем фон в страницу
        if (wayFlag[0]) {
            wayMode = 2;
        // Заменить в странице историю-фоном
        } else if (wayFlag[1]) {
            wayMode = 1;
        // Без вставки историй
        } else {
            wayMode = 0;
        }
        // Сохранение отображения сообщения
        boolean[] message = new boolean[cellChoice.size()];
        cellChoice.getSelectedFlags(message);
        if (message[0]) {
            cellFlag = 1;
        } else {
            cellFlag = 0;
        }

        // Сохранение данных
        saveSettings(display, this);

        // Закрываем окно
        // Очистка диаграммы
        if (progress != null) {
            progress.finish();
        }
    }

    /**
     * Открытие окна сохранения и запись настроек в параллельном потоке
     */
    private void startSave() {
        // Передача сообщения
        if (SettingsMenu.saveEnabled == 1) {
            // The form is made only when saveEnabled is 1, and run() finishes it only if it
            // exists. The save runs on its own thread. run() is synchronized, so saves on one
            // screen run in turn.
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
        RecordStoreManager storeManager = new RecordStoreManager(display,
                displayable);
        // If the store does not open, nothing is written and the history cache is left alone.
        if (!storeManager.openStore(Start.storeName, true)) {
            return;
        }
        // Сохранение фоновой заметки на странице
        try {
            // Values are decimal text in Start.encoding, as loadSettings parses them. Both records
            // share one try, so if encoding fails on record 5, record 13 is not written either.
            byte[] writeBuffer = String.valueOf(
                    NotesSettingsScreen.wayMode).getBytes(Start.encoding);
            storeManager.writeRecord(5, writeBuffer,
                    0, writeBuffer.length);
            // Отображение сообщения
            writeBuffer = String.valueOf(NotesSettingsScreen.cellFlag)
                    .getBytes(Start.encoding);
            storeManager.writeRecord(13, writeBuffer, 0,
                    writeBuffer.length);
        } catch (UnsupportedEncodingException uee) {
            display.setCurrent(new TimedAlert(uee.toString(),
                    AlertType.ERROR, display, displayable));
        }
        // Закрываем хранилище
        storeManager.closeStore();
        // Навигатор не открыт, выходим
        if (NavigatorList.activeInstance == null) {
            // Without an open navigator, only the stored settings change.
            return;
        }
        // Изменения для навигатора
        switch (wayMode) {
        // Mode 0 saves the history cache to its store, but only if the cache was loaded.
        case 0:
            // Кэш страниц загружен, сохраняем историю
            if (Start.historyCache != null) {
                HistoryList.saveHistory(Start.historyKey, false, display, displayable);
            }
            break;
        // Modes 1 and 2 replace the cache with an empty table before table 0 is loaded.
        default:
            Start.historyCache = new Hashtable();
            HistoryList.loadTables((byte) 0, display);
            break;
        }
    }
}
