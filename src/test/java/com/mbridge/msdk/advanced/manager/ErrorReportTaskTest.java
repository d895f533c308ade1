/*
 * Checks that running ErrorReportTask with a handler wired to an AdvancedManager calls the
 * handler's listener once, with code 880002 and the task's message.
 */
package com.mbridge.msdk.advanced.manager;

import static org.junit.Assert.assertEquals;

import com.mbridge.msdk.foundation.error.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ErrorReportTaskTest {

    @Test
    public void runReportsError880002WithItsMessageToTheListener() {
        RequestHandler handler = new RequestHandler();
        handler.advancedManager = new AdvancedManager();
        List<ErrorInfo> errors = new ArrayList<>();
        // Collects each ErrorInfo passed to onLoadFailed so the count and fields can be checked.
        handler.listener = errors::add;

        new ErrorReportTask(handler, "load timed out").run();

        assertEquals(1, errors.size());
        assertEquals(880002, errors.get(0).getCode());
        assertEquals("load timed out", errors.get(0).getMessage());
    }
}
