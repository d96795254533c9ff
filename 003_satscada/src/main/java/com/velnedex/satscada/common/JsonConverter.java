package com.velnedex.satscada.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.pojo.Pojo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Convert Pojo to JSON configuration files
 * 
 *
 */
public class JsonConverter {
	private final static Logger logger = LogManager.getLogger();
	/**
	 * Convert JSON to Java object
	 * @param json
	 * @return Pojo
	 * @throws Exception 
	 */
	public static Pojo fromJson(String json) throws Exception {

        // A new mapper is made on each call, so no configuration carries between calls.
        ObjectMapper mapper = new ObjectMapper();
        // JSON fields that Pojo does not declare are skipped instead of failing the read.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper.readValue(json, Pojo.class);

	}
	/**
	 * Convert Java object to json
	 * @param pojo
	 * @return JSON string
	 * @throws Exception 
	 */
	public static String toJson(Pojo pojo) throws Exception {
		logger.trace("to json");
		ObjectMapper mapper = new ObjectMapper();
		logger.trace("mapper created");		
        // Null fields are left out, so a round trip drops them instead of writing null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL); 
        /**
         * Pretty print for JSON
         */
        DefaultPrettyPrinter.Indenter indenter = new DefaultIndenter("    ",DefaultIndenter.SYS_LF);
        // Objects and arrays both indent four spaces per level, with the indenter's line
        // separator.
        DefaultPrettyPrinter pp = new DefaultPrettyPrinter();
        pp.indentObjectsWith(indenter);
        pp.indentArraysWith(indenter);
		logger.trace("json writer");        
        return mapper.writer(pp).writeValueAsString(pojo);
	}
}
