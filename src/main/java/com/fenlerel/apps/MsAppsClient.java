/*
 * Builds form-encoded HTTP requests to a remote service and maps the JSON reply onto plain Java
 * types with Jackson. Static factory methods create an Executor holding the URL, an optional
 * command name and the target class. Callers chain param calls, optionally call asList, then run
 * the request with executeSync or executeAsync. executeCommand posts the command and the non-null
 * params, reads the whole body and parses it into a Result. Transport and parse failures come back
 * as a null Result, so every caller and Listener has to check for null.
 */
package com.fenlerel.apps;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.config.ServerAddress;
import connect.login.RemoteConfig;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.tasks.VoidTask;
import com.fenlerel.office.util.DialogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MsAppsClient extends ServerAddress {
	private static final int CONNECTION_TIMEOUT = 60;

	private static final String SERVLET_PATH = "/api";
    public static final String OVERRIDE_FILE_NAME = "ms-applications-address.properties";

    /**
     * One form field. A null value is kept in the list but dropped when the form body is built.
     */
    public static class Param {
		private String name, value;
		public Param(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public interface Listener<P> {
		void onValue(Result<P> result);
	}

	/**
	 * Wraps a parsed reply. The request path here only uses the one-argument constructor, so error
	 * stays null and a failure is signalled by returning no Result at all.
	 */
	public static class Result<T> {
		public String getError() {
			return error;
		}
		public T getValue() {
			return value;
		}

		private T value;
		private String error;
		public Result(T value) {
			this(value, null);
		}
		public Result(T value, String error) {
			this.value = value;
			this.error = error;
		}
	}

	public static class Msg {
		private String content, lang, title;
		public String getContent() {
			return content;
		}
		public String getLang() {
			return lang;
		}
		public String getTitle() {
			return title;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setLang(String lang) {
			this.lang = lang;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Each field and accessor carries an explicit JSON name for Jackson. items nests further
	 * CustomMsgItem objects by key.
	 */
	public static class CustomMsg implements Serializable {
		private static final long serialVersionUID = -1230924141259292854L;
		@JsonProperty("id")
		private String id;
		@JsonProperty("validFrom")
		private Long validFrom;
		@JsonProperty("validTo")
		private Long validTo;
		@JsonProperty("payload")
		private Map<String, String> payload;
		@JsonProperty("items")
		private Map<String, CustomMsgItem> items;
		@JsonProperty("id")
		public String getId() {
			return id;
		}
		@JsonProperty("validFrom")
		public Long getValidFrom() {
			return validFrom;
		}
		@JsonProperty("validTo")
		public Long getValidTo() {
			return validTo;
		}
		@JsonProperty("payload")
		public Map<String, String> getPayload() {
			return payload;
		}
		@JsonProperty("items")
		public Map<String, CustomMsgItem> getItems() {
			return items;
		}
		@JsonProperty("id")
		public void setId(String id) {
			this.id = id;
		}
		@JsonProperty("validFrom")
		public void setValidFrom(Long validFrom) {
			this.validFrom = validFrom;
		}
		@JsonProperty("validTo")
		public void setValidTo(Long validTo) {
			this.validTo = validTo;
		}
		@JsonProperty("payload")
		public void setPayload(Map<String, String> payload) {
			this.payload = payload;
		}
		@JsonProperty("items")
		public void setItems(Map<String, CustomMsgItem> items) {
			this.items = items;
		}
	}

	public static class CustomMsgItem implements Serializable {
		private static final long serialVersionUID = -1825683765271749513L;
		@JsonProperty("lang")
		private String lang;
		@JsonProperty("title")
		private String title;
		@JsonProperty("content")
		private String content;
		@JsonProperty("payload")
		private Map<String, String> payload;
		@JsonProperty("lang")
		public String getLang() {
			return lang;
		}
		@JsonProperty("title")
		public String getTitle() {
			return title;
		}
		@JsonProperty("content")
		public String getContent() {
			return content;
		}
		@JsonProperty("payload")
		public Map<String, String> getPayload() {
			return payload;
		}
		@JsonProperty("lang")
		public void setLang(String lang) {
			this.lang = lang;
		}
		@JsonProperty("title")
		public void setTitle(String title) {
			this.title = title;
		}
		@JsonProperty("content")
		public void setContent(String content) {
			this.content = content;
		}
		@JsonProperty("payload")
		public void setPayload(Map<String, String> payload) {
			this.payload = payload;
		}
	}

	/**
	 * No command and no params leave the form empty, so the request goes out as a plain GET to
	 * url. targetType is a raw Class, so the result type is unchecked.
	 */
	public static Executor createGetQueryExecutor(String url, Class targetType) {
		return executor(url, null, targetType);
	}

    /**
     * asList makes executeCommand parse the reply as a JSON array of CustomMsg while target stays
     * CustomMsg.class. The cast inside asList is what lets the return type read List<CustomMsg>.
     */
    public static Executor<List<CustomMsg>> getCustomMessage(String tag) {
		return executor(getMsApplicationsContextPath(SERVLET_PATH), "get-messages", CustomMsg.class)
				.param("tag", tag).asList();
	}

	/**
	 * This is plain concatenation. The base must end in a slash, as the literal passed with it
	 * does, or the name runs into its last segment.
	 */
	public static String getDorleRiaStorageFilePath(String fileName) {
		return RemoteConfig.getProperty("cfg-data", "https://cfg.example/_data/") + fileName;
	}

	public static Executor<CustomMsg> getRandomCustomMessage(String tag) {
		return executor(getMsApplicationsContextPath(SERVLET_PATH), "get-message-with-payload", CustomMsg.class)
				.param("tag", tag);
	}

	/**
	 * With a null tag, the tag param is stored as null and left out of the form, so the server
	 * gets only command, language and country.
	 */
	public static Executor<Msg> getRandomMessage() {
		return getRandomMessage(null);
	}

	/**
	 * Language and country come from the app's current configuration locale. For an en_US locale
	 * this sends language=en and country=US.
	 */
	public static Executor<Msg> getRandomMessage(String tag) {
		return getRandomMessage(tag, BaseApplication.get().getResources().getConfiguration().locale.getLanguage(),
				BaseApplication.get().getResources().getConfiguration().locale.getCountry());
	}

	/**
	 * Params are sent in the order they were added, after command: command=get-message, then
	 * language, country and tag.
	 */
	public static Executor<Msg> getRandomMessage(String tag, String language, String country) {
		return executor(getMsApplicationsContextPath(SERVLET_PATH), "get-message", Msg.class)
				.param("language", language).param("country", country).param("tag", tag);
	}

	private static <T> Executor<T> executor(String url, String command, Class<T> targetType) {
		return new Executor<T>(url, command, targetType);
	}

	private static String getLang() {
		return DialogUtils.getLanguage();
	}

	/**
	 * Builds and runs one request. Params accumulate on each param call, so the same key added
	 * twice sends both fields, and running the executor again resends the same list.
	 */
	public static class Executor<T> {

		private List<Param> params = new ArrayList<>();
		private String url, command;
		private Class<T> target;
		private boolean asList = false;

		private Executor(String url, String command, Class<T> target) {
			this.url = url;
			this.command = command;
			this.target = target;
		}

		private Result<T> executeCommand(String url, String command, List<Param> params) throws IOException {
			// A new OkHttpClient is built for each call, with 60-second connect and read timeouts.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
					.build();
			FormBody.Builder formBuilder = new FormBody.Builder();
			// When present, command is the first form field. createGetQueryExecutor passes null,
			// which skips it.
			if (command != null) {
				formBuilder.add("command", command);
			}
			if (params != null) {
				for (Param param : params) {
					if (param.value != null) {
						formBuilder.add(param.name, param.value);
					}
				}
			}

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);

			// Only send a POST when there is form data; otherwise the request stays a GET
			FormBody formBody = formBuilder.build();
			if (formBody.size() > 0) {
				requestBuilder.post(formBody);
			}

			Request request = requestBuilder.build();
			Call call = client.newCall(request);
			Response response = call.execute();
			// The body is read line by line and each line is re-terminated with a newline before
			// it goes to the shared ObjectMapper. Any Throwable here, including a missing body or
			// bad JSON, is printed and turns into a null return. The finally block closes the
			// response in every case.
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(response.body().byteStream()));
				String line;
				StringBuilder msg = new StringBuilder();
				while ((line = in.readLine()) != null) {
					msg.append(line).append("\n");
				}
				// asList switches to a List<target> collection type, so a reply of [{...},{...}]
				// yields a List of two target objects.
				if (asList) {
					return new Result<>(FileUtils2.getObjectMapper().readValue(msg.toString(),
							FileUtils2.getObjectMapper().getTypeFactory().constructCollectionType(List.class, target)));
				} else {
					return new Result<>(FileUtils2.getObjectMapper().readValue(msg.toString(), target));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				response.close();
			}
			return null;
		}

		/**
		 * Only sets a flag and returns this under a cast. The method-level T shadows the class's
		 * T, so the caller chooses the new view, as getCustomMessage does with List<CustomMsg>.
		 */
		public <T> Executor<T> asList() {
			this.asList = true;
			return (Executor<T>) this;
		}

		/**
		 * executeSync runs in doInBackground on AsyncTask's shared thread pool. Its result, which
		 * is null on failure, is handed to the listener in onPostExecute.
		 */
		public void executeAsync(Listener<T> listener) {
			new VoidTask() {
				public Result<T> result;
				@Override
				public void doInBackground() {
					result = executeSync();
				}

				@Override
				public void onPostExecute() {
					listener.onValue(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * An IOException from the network call lands here and is logged with the command name, and
		 * the caller gets null.
		 */
		public Result<T> executeSync() {
			try {
				return executeCommand(url, command, params);
			} catch (Throwable t) {
				Log.e(MsAppsClient.class.getSimpleName(), "error executing command: " + command, t);
			}
			return null;
		}

		/**
		 * Any value is turned into text with String.valueOf, so 5 becomes "5". A null stays null,
		 * so the field is omitted. Returns this under an unchecked cast.
		 */
		public <T> Executor<T> param(String key, Object value) {
			params.add(new Param(key, value == null ? null : String.valueOf(value)));
			return (Executor<T>) this;
		}
	}
}
