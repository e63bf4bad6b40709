/*
 * Turns an API failure code, with an optional server message and JSON body, into text for the
 * user. Instances come only from the two static factories. toMessage first maps known negative
 * codes to fixed English text, each ending in the code in parentheses. For code 2000 it searches
 * the JSON body for unique-value validation failures on username or email. Any other case falls
 * back to the server message or the bare code.
 */
package com.alrivel.doweing.error;

import android.content.Context;

import data.http.api.client.response.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.px.gx2.R;

public class ApiError
{
    /**
     * Leaves message and json null, so toMessage gives fixed text for a listed code and otherwise
     * only the number, e.g. fromCode(42) yields "42".
     */
    public static ApiError fromCode(int c)
    {
        return new ApiError(c, null, null);
    }

    /**
     * Returns null if the response is null.
     */
    public static ApiError fromResponse(ApiResult r)
    {
        // Copies the result's code, message and JSON body as they are, so a 2000 result keeps the
        // body that toMessage inspects.
        return r != null ? new ApiError(r.code, r.message, r.json) : null;
    }

    public final int code;

    public final String message;

    public final JSONObject json;

    /**
     * Private, so an error can only be built through fromCode or fromResponse.
     */
    private ApiError(int c, String m, JSONObject o)
    {
        code = c;
        message = m;
        json = o;
    }

    public String toMessage(Context context)
    {
        switch (code)
        {
            case -3001:
                return "User not found." + "(" + code + ")";
            case -2003:
                return "User was not found in the database." + "(" + code + ")";
            case -2004:
                return "Group was not found in the database." + "(" + code + ")";
            case -2008:
                return "Drawing was not found in the database." + "(" + code + ")";
            case -2007:
                return "Route was not found in the database." + "(" + code + ")";
            case -2006:
                return "Point was not found in the database." + "(" + code + ")";
            case -2009:
                return "Post was not found in the database." + "(" + code + ")";
            case -2010:
                return "Picture was not found in the database." + "(" + code + ")";
            case -2011:
                return "Audio was not found in the database." + "(" + code + ")";
            case -2012:
                return "Video was not found in the database." + "(" + code + ")";
            case -2013:
                return "Comment was not found in the database." + "(" + code + ")";
            case -2014:
                return "Picture can not be compressed." + "(" + code + ")";
            // This case has no break, so a 2000 without a matching validation entry falls through
            // to the message fallback, e.g. message "Invalid" gives "Invalid(2000)".
            case 2000:
                // Validation errors: report taken user names or e-mails
                if (json != null)
                {
                    JSONObject errors = json.optJSONObject("error");
                    if (errors != null)
                    {
                        JSONObject validations = errors.optJSONObject("validation_errors");
                        if (validations != null)
                        {
                            JSONArray userNames = validations.optJSONArray("username");
                            if (userNames != null)
                            {
                                for (int i = 0; i < userNames.length(); i++)
                                {
                                    // The "" default makes a missing or non-string entry simply
                                    // fail the equals check instead of passing null.
                                    final String userName = userNames.optString(i, "");
                                    if (userName.equals("validation.unique"))
                                    {
                                        return context.getString(R.string.username_taken_message);
                                    }
                                }
                            }

                            // Username entries are scanned first, so when both values are taken
                            // only the username message is returned.
                            JSONArray emails = validations.optJSONArray("email");
                            if (emails != null)
                            {
                                for (int i = 0; i < emails.length(); i++)
                                {
                                    final String email = emails.optString(i, "");
                                    if (email.equals("validation.unique"))
                                    {
                                        return context.getString(R.string.email_taken_message);
                                    }
                                }
                            }
                        }
                    }
                }
        }

        // Shared fallback for unlisted codes and unmatched 2000 errors, e.g. message "Timeout"
        // with code -1 gives "Timeout(-1)".
        if (message != null)
        {
            return message + "(" + code + ")";
        }

        return String.valueOf(code);
    }

    /**
     * Debug form that prints all three fields, showing "null" for a missing message or body.
     */
    @Override
    public String toString()
    {
        return "[code: " + code + ", message: " + message + ", json: " + json + "]";
    }
}
