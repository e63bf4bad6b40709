package com.alrivel.doweing.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrivel.doweing.model.GroupSync;

import data.http.api.client.response.ApiResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverErrorBecomesUserText() throws Exception {
        final ApiError[] error = new ApiError[1];
        GroupSync.fetch(987654, (e, pin) -> error[0] = e);
        for (int i = 0; i < 2000 && error[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Point was not found in the database.(-2006)", error[0].toMessage(context));
    }

    @Test
    public void validationErrorsNameTheTakenField() throws Exception {
        JSONObject both = new JSONObject("{error: {validation_errors: {email: ['validation.unique'], username: ['x', 'validation.unique']}}}");
        assertEquals(context.getString(tw.com.px.gx2.R.string.username_taken_message),
                ApiError.fromResponse(new ApiResult(2000, "invalid", both)).toMessage(context));
        JSONObject email = new JSONObject("{error: {validation_errors: {email: ['validation.unique']}}}");
        assertEquals(context.getString(tw.com.px.gx2.R.string.email_taken_message),
                ApiError.fromResponse(new ApiResult(2000, "invalid", email)).toMessage(context));
        assertEquals("invalid(2000)", ApiError.fromResponse(new ApiResult(2000, "invalid", new JSONObject())).toMessage(context));
        assertEquals("5", ApiError.fromCode(5).toMessage(context));
        assertNull(ApiError.fromResponse(null));
        assertTrue(ApiError.fromCode(-2014).toMessage(context).startsWith("Picture can not be compressed."));
    }
}
