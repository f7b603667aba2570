/*
 * Thin wrapper over a JsonMapper: parse turns any failure into a logged error and a null result,
 * while toJson lets JsonWriteException reach the caller.
 */
package com.ralrelix.internal.support;

import com.ralrelix.internal.LoggerFactory;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.json.JsonWriteException;
import com.ralrelix.logging.ErrorLogger;

public class JsonHelper
{
  private static final ErrorLogger log = LoggerFactory.getErrorLogger(JsonHelper.class.getName());
  
  private final JsonMapper mapper;
  
  public JsonHelper(JsonMapper jsonMapper)
  {
    mapper = jsonMapper;
  }
  
  public final <T> T parse(String jsonString, Class<T> clz)
  {
    Object result = null;
    try
    {
      // This mapper takes the target class first and the JSON string second.
      result = mapper.readValue(clz, jsonString);
    }
    catch (Exception ex)
    {
      log.e(ex.getMessage(), ex);
    }
    // The cast is unchecked, and null is returned whenever readValue threw.
    return (T)result;
  }
  
  public final String toJson(Object obj)
    throws JsonWriteException
  {
    return mapper.writeValueAsString(obj);
  }
}
