package standin.api;

/** One action of the stand-in web API: gets the parsed request, returns the reply (JsonElement, String or any object Gson can write). */
public interface Action {
    Object handle(Req r) throws Exception;
}
