package com.roverapps.roverlink.roverlink;

import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Stand-in for RoverLink's PolicyReader (the maker's gateway tunnel library, which cannot be had):
 * fetches the gateway's policy in the background. Parameters: the gateway's URI (from its site
 * info), the user name, the password and the access code.
 *
 * The policy is fetched with GET [gateway URI]/policy/, authenticated with the user's credentials.
 * Format of the body: lines of key=value as read by java.util.Properties. The key "error" carries
 * the gateway's error code (such as pending_approval, the device awaiting approval) and makes the
 * result an error; "wipe" and "blocked" (true/false) are the gateway's verdicts for the device;
 * every other key is a policy, read through {@link PolicyContent}.
 */
public class PolicyReader extends AsyncTask<String, Void, PolicyResult> {

    private static final String KEY_ERROR = "error";

    @Override
    protected PolicyResult doInBackground(String... params) {
        String policyUrl = params[0].replaceAll("/+$", "") + "/policy/";
        RLHttpClient client = new RLHttpClient();
        client.setCredentials(new UsernamePasswordCredentials(params[1], params[2]));
        try {
            HttpResponse response = client.execute(new HttpGet(policyUrl));
            int statusCode = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity());
            if (statusCode < 200 || statusCode >= 300) {
                return new PolicyResult(new PolicyResult.PolicyError("http_" + statusCode,
                        response.getStatusLine().toString()), null, false, false);
            }
            Properties policies = new Properties();
            policies.load(new StringReader(body));
            if (policies.getProperty(KEY_ERROR) != null) {
                return new PolicyResult(new PolicyResult.PolicyError(policies.getProperty(KEY_ERROR),
                        "reported by the gateway"), null, false, false);
            }
            return new PolicyResult(null, new PolicyContent(policies),
                    Boolean.parseBoolean(policies.getProperty("wipe")),
                    Boolean.parseBoolean(policies.getProperty("blocked")));
        } catch (IOException e) {
            return new PolicyResult(new PolicyResult.PolicyError("no_connection", e.toString()), null, false, false);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
