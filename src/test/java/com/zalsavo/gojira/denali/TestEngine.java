package com.zalsavo.gojira.denali;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A fresh context engine for each test (DenaliConnection keeps one per process) and SQL on its data. */
public final class TestEngine {

    public static DenaliConnection start(Context context) throws Exception {
        stop();
        DenaliConnection connection = new DenaliConnection(context);
        connection.start(context);
        return connection;
    }

    /** Stops the engine of the process, if any, so that none runs until the next start. */
    public static void stop() throws Exception {
        Field field = DenaliConnection.class.getDeclaredField("service");
        field.setAccessible(true);
        DenaliContextEngineService old = (DenaliContextEngineService) field.get(null);
        if (old != null) {
            old.stopLooper();
        }
        field.set(null, null);
    }

    /** Runs the statements on the engine's database once its plugins have started. */
    public static void sql(DenaliConnection connection, String... statements) throws Exception {
        DenaliContextEngineService service = connection.awaitService();
        CountDownLatch started = new CountDownLatch(1);
        service.runOnDenaliThread(started::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(service.getContext().getDatabasePath("Denali").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        db.close();
    }
}
