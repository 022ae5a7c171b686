package navigator;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import lcdui.ConfirmForm;
import lcdui.ProgressForm;
import lcdui.TimedAlert;
import rms.RecordStoreManager;
import pelrenex.Start;

/**
 * Обработка настроек
 */
public class RecordListScreen extends rms.RecordListScreen {

    /**
     * Начальная установка
     */
    public RecordListScreen(String title, CommandListener parentListener,
            Display display, Displayable parentForm) {
        super(title, parentListener, display, parentForm);
    }

    /**
     * Создание окна, загрузка индекса
     */
    public RecordListScreen(Hashtable items, String storeName,
            boolean clearExisting, String title, int listType,
            CommandListener parentListener, Display display,
            Displayable parentForm) {
        super(items, storeName, clearExisting, title, listType, parentListener,
                display, parentForm);
    }

    /**
     * Событие: Добавить запись
     */
    public final void startAdd() {
        // Добавляем запись
        new CellForm(this, 8, Start.dictionary.translate("ADD"), listener, display, this);
    }

    /**
     * Событие: Изменить запись
     */
    public void startChange() {
        // Изменяем запись
        new CellForm(this, 9, Start.dictionary.translate("CHANGE"), listener, display, this);
    }

    /**
     * Перезагрузка
     */
    public void reload() {
        // Нужно подтвердить очистку
        showConfirm(Start.dictionary.translate("PLACE_DATABASE"));
    }

    /**
     * Очистка и перезагрузка окна
     */
    protected final void showConfirm(String settings) {
        display.setCurrent(new ConfirmForm("", listener,
                display, this, this, Start.dictionary.translate("IS_CLEAR_ALL") + " " + settings
                        + Start.questionSuffix));
    }

    /**
     * Очистка записей
     */
    protected void clearEntries() {
        // Очищаем список записей
        Start.places.clear();
    }

    /**
     * Событие: Удалить запись
     */
    public final void startDelete() {
        // Ресурс использован, стоп
        if (NavigatorList.activeInstance != null) {
            // While a navigator instance is active, deletion is refused and the warning returns to
            // this list.
            display.setCurrent(new TimedAlert(Start.dictionary
                    .translate("RESOURCE_USING"),
                    AlertType.WARNING, display, this));
            return;
        }

        // Удаляем запись
        new CellForm(this, 10, Start.dictionary.translate("DELETE"), listener, display,
                this);
    }

    /**
     * Подтверждение очистки
     */
    public final void onConfirm() {
        // Ресурс использован, закрываем
        if (NavigatorList.activeInstance != null) {
            // When entries are already shown, the warning returns to this list. Otherwise the list
            // was never filled, so it returns to the parent form.
            if (clearExisting) {
                display.setCurrent(new TimedAlert(
                                Start.dictionary.translate("RESOURCE_USING"),
                                AlertType.WARNING, display, this));
            } else {
                display.setCurrent(new TimedAlert(
                                Start.dictionary.translate("RESOURCE_USING"),
                                AlertType.WARNING, display, previous));
            }
            return;
        }

        // Отключаем сообщение загрузки на время перезагрузки
        byte oldLoad = SettingsMenu.loadEnabled;
        // startLoad builds its loading gauge only when loadEnabled is 1, so zeroing it keeps that
        // gauge off during super.reload(). The old value is put back right after.
        SettingsMenu.loadEnabled = 0;

        // Передаём сообщение
        if (SettingsMenu.cleanEnabled == 1) {
            // This gauge is finished at the end of run().
            progressGauge = new ProgressForm(getTitle(),
                    Start.dictionary.translate("CLEANING"), listener, display, this);
        }

        super.reload();
        SettingsMenu.loadEnabled = oldLoad;
    }

    /**
     * Событие: Найти запись
     */
    public final void startFind() {
        new CellForm(this, 11, Start.dictionary.translate("FIND"), listener, display,
                this);
    }

    /**
     * Событие: Загрузить записи
     */
    public void startLoad() {
        // Передаём сообщение
        if (clearExisting && SettingsMenu.loadEnabled == 1) {
            progressGauge = new ProgressForm(getTitle(),
                    Start.dictionary.translate("LOADING"), listener, display,
                    this, true);
        }
        // Загружаем записи
        super.startLoad();
    }

    /**
     * Загрузка таблицы
     */
    public static void loadTables(byte action, Display display) {
        // Новая таблица
        Hashtable newTable = new Hashtable();
        // Указываем открываемое хранилище
        String storeName = "";
        // Action 0 selects the history store and action 1 the place store. Any other value
        // assigns neither table below.
        switch (action) {
        // Кэш страниц
        case 0:
            storeName = Start.historyKey;
            break;
        // Таблица настроек
        case 1:
            storeName = Start.placeKey;
            break;
        }
        RecordStoreManager lrms = new RecordStoreManager(display, null);
        // The target table is replaced even when the store does not open or record 1 is missing.
        // In that case it becomes empty.
        if (lrms.openStore(storeName, true)) {
            // Читаем индекс
            String items = lrms.readRecord(1);
            // Record 1 holds the index as "{key=value, key=value}". A length above 2 skips "{}",
            // and the braces are stripped before splitting.
            if (items != null && items.length() > 2) {
                items = items.substring(1, items.length() - 1);
                int offset = 0;
                int separator = items.indexOf(",");
                // Entries are split on ", " and each one at its first "=" after offset. Keys must
                // parse as integers, and values must not contain a comma. Example: "1=a, 2=b"
                // gives 1 -> "a" in the loop, then offset 5 and 2 -> "b" after it.
                while (separator > 0) {
                    // Дополняем хранилище новыми данными
                    int splitter = items.indexOf("=", offset);
                    newTable.put(Integer.valueOf(items.substring(offset,
                            splitter)), items
                            .substring(splitter + 1, separator));
                    // Skips the comma and the space after it.
                    offset = separator + 2;
                    separator = items.indexOf(",", offset);
                }
                // The last entry has no trailing comma, so its value runs to the end of the
                // string.
                int splitter = items.indexOf("=", offset);
                newTable.put(Integer.valueOf(items
                        .substring(offset, splitter)), items
                        .substring(splitter + 1, items.length()));
            }
        }
        // Дополняем таблицы
        switch (action) {
        // Кэш страниц
        case 0:
            Start.historyCache = newTable;
            break;
        // Таблица настроек
        case 1:
            Start.places = newTable;
            break;
        }
        lrms.closeStore();
    }

    /**
     * Список записей
     */
    protected void showEntries(int mod) {
        // Обрабатываем записи
        Object key;
        Object value;
        Enumeration elements = Start.places.keys();

        // Записываем каждый пункт из записей
        int i = 0;
        // The gauge advances one step per mod entries, and only while it is indefinite. Example:
        // 50 entries with mod 10 give 5 steps. A mod of 0 or below steps on every entry.
        while (elements.hasMoreElements()) {
            // Список всех ключей и значений
            key = elements.nextElement();
            value = Start.places.get(key);
            // Добавление ключа и значения
            append(new StringBuffer(key.toString()).append(": ").append(
                    value.toString()).toString(), null);
            // Увеличение диаграммы
            if (progressGauge != null
                    && progressGauge.isIndefinite()
                    && ++i >= mod) {
                progressGauge.setProgress(progressGauge.getProgress() + 1);
                i = 0;
            }
        }
    }

    /**
     * Выбор действия
     */
    public final synchronized void run() {
        // Выбор действий
        switch (action) {
        // Загрузка записей
        case 11:
            // The store an earlier load or the constructor opened is closed first, so each load
            // leaves one open.
            if (store != null) {
                store.closeStore();
            }
            // Открываем хранилище
            store = new RecordStoreManager(display, this);
            // A failed open returns before the gauge is finished below.
            if (!store.openStore(storeName, true)) {
                return;
            }
            // Загружается
            if (!clearExisting) {
                // The list was never filled, so switch to action 13 (clearing) and go through
                // onConfirm, which reloads.
                action = 13;
                onConfirm();
            } else {
                // Коэффициент изменения диаграммы
                int coef = 0;
                // coef is how many entries make one gauge step: the place count divided by the
                // steps left. Example: 200 entries with max 100 and progress 0 give 2. Below 1 it
                // is set to the maximum, so a list shorter than the steps left never moves the
                // gauge.
                if (progressGauge != null
                        && progressGauge.isIndefinite()
                        && (coef = Start.places.size()
                                / (progressGauge.getMaxProgress() - progressGauge
                                        .getProgress())) < 1) {
                    coef = progressGauge.getMaxProgress();
                }
                // Очищаем до передачи данных
                int i = 0;
                // size is read once because each delete(0) shrinks the list.
                int size = size();
                while (i < size) {
                    delete(0);
                    i++;
                }
                // Показ данных
                showEntries(coef);
            }
            break;
        // Очистка хранилища
        case 13:
            // If deleting throws, the rest of this block is skipped and the exception is swallowed.
            // The list and entries then stay as they were, and the store is reopened below.
            try {
                // The store is closed before it is deleted, because RMS refuses to delete an open
                // record store.
                store.closeStore();
                // Удаляем хранилище
                RecordStoreManager.deleteStore(storeName);
                // Очистка до полной перезагрузки хранилища
                if (clearExisting) {
                    int i = 0;
                    int size = size();
                    while (i < size) {
                        delete(0);
                        i++;
                    }
                }
                // Очищаем записи
                clearEntries();
            } catch (RecordStoreNotFoundException nfe) {
                // Хранилище не найдено
            } catch (RecordStoreException rse) {
                // Хранилище не было закрыто, удалено
            }
            // Открываем хранилище
            store.openStore(storeName, true);
            // Загрузка уже выполнена
            if (!clearExisting) {
                // From now on the screen counts as loaded, so later runs of action 11 clear and
                // redraw the list.
                clearExisting = true;
            }
            break;
        }
        // Закрываем
        if (progressGauge != null) {
            // Reached after either action.
            progressGauge.finish();
        }
    }
}
