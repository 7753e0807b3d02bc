/*
 * Turns a JSON array of strategy objects into FeatureItem instances. parseStrategies hands each
 * object to parseStrategy. parseStrategy reads the id, version and dependency ids, then a nested
 * config holding function calls (through parseFunction) and outputs (through
 * RuleParser.parseOutput, so output entries share the rule format). Like RuleParser, it keeps no
 * state, skips non-object entries and returns null for null or empty input.
 */
package com.lorradex.parser;

import com.lorradex.meta.ClassMeta;
import com.lorradex.config.FeatureItem;
import com.lorradex.config.FunctionCall;
import com.lorradex.config.OutputConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassMeta(value = {0, 1, 578, 18})
public class StrategyParser {
    //region functions
    private static FunctionCall parseFunction(JSONObject j){
        if(j==null){
            return null;
        }
        FunctionCall f=new FunctionCall();
        f.setFunctionEl(j.optString("functionEL"));
        f.setAlias(j.optString("as"));
        return f;
    }
    //endregion

    //region strategies
    private static FeatureItem parseStrategy(JSONObject j){
        if(j==null){
            return null;
        }
        FeatureItem s =new FeatureItem();
        s.setStrategyId(j.optString("strategyId"));
        // version defaults to 1 when absent or not an integer.
        s.setVersion(j.optInt("version",1));
        JSONArray rsIdArray=j.optJSONArray("dependStrategyIds");
        if(rsIdArray!=null&&rsIdArray.length()>0){
            // Dependency ids go in a CopyOnWriteArrayList, unlike the other lists here. Empty ids
            // are skipped, and the list is set only when at least one id remains.
            List<String> ids=new CopyOnWriteArrayList<>();
            for(int i=0;i<rsIdArray.length();i++){
                String id=rsIdArray.optString(i);
                if(id!=null&&id.length()>0){
                    ids.add(id);
                }
            }
            if(!ids.isEmpty()){
                s.setDependStrategyIds(ids);
            }
        }
        JSONObject config=j.optJSONObject("config");
        if(config!=null){

            // Non-object entries are skipped; an absent or empty array leaves functions unset
            // instead of setting an empty list.
            JSONArray functionArray=config.optJSONArray("functions");
            if(functionArray!=null&&functionArray.length()>0){
                List<FunctionCall> functions=new ArrayList<>();
                for(int i=0;i<functionArray.length();i++){
                    JSONObject item=functionArray.optJSONObject(i);
                    if(item!=null){
                        FunctionCall functionCall=parseFunction(item);
                        if(functionCall!=null){
                            functions.add(functionCall);
                        }
                    }
                }
                s.setFunctions(functions);
            }


            // Outputs reuse RuleParser.parseOutput, so a strategy output entry has the same value
            // and as keys as a rule output.
            JSONArray outputs = config.optJSONArray("outputs");
            if(outputs!=null&&outputs.length()>0){
                List<OutputConfig> outputConfigs=new ArrayList<>();
                for(int i=0;i<outputs.length();i++){
                    JSONObject output=outputs.optJSONObject(i);
                    if(output!=null){
                        OutputConfig outputConfig=RuleParser.parseOutput(output);
                        if(outputConfig!=null){
                            outputConfigs.add(outputConfig);
                        }
                    }
                }
                s.setOutputs(outputConfigs);
            }

        }
        return s;
    }

    // Returns null for null or empty input, or when any Throwable escapes parsing, which drops
    // every item. A non-empty array whose entries are all non-objects gives an empty list.
    public static List<FeatureItem> parseStrategies(JSONArray a){
        if(a==null||a.length()==0){
            return null;
        }
        try{
            List<FeatureItem> items=new ArrayList<>();
            for(int i=0,len=a.length();i<len;i++){
                JSONObject itemJ=a.optJSONObject(i);//feature 节点
                if(itemJ!=null){
                    FeatureItem item=parseStrategy(itemJ);
                    if(item!=null){
                        items.add(item);
                    }
                }
            }
            return items;
        }catch (Throwable e){
            return null;
        }
    }
    //endregion
}
