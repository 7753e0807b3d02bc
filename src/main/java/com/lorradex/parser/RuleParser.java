/*
 * Turns JSON configuration into feature-rule and combine objects using the lenient opt* accessors,
 * so missing or mistyped keys give defaults instead of exceptions. parseRules walks an array and
 * hands each object to parseRule. parseRule reads the id, ads flag and rate, then a nested config
 * holding a filter, a groupBy, a window, aggregate and postAggregate lists, and outputs.
 * parseCombines does the same for combine entries through parseCombine and parseStringList. The
 * helpers share no state: each call builds fresh objects, and a null input gives null at every
 * level.
 */
package com.lorradex.parser;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.config.AggregateConfig;
import com.lorradex.config.CombineConfig;
import com.lorradex.config.FeatureConfig;
import com.lorradex.config.FeatureRule;
import com.lorradex.config.OutputConfig;
import com.lorradex.config.ParamRange;
import com.lorradex.config.TriggerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassMeta(value = {0, 1, 578, 8})
public class RuleParser {
    //region trigger and window
    public static TriggerConfig parseTrigger(JSONObject j){
        if(j==null){
            return null;
        }
        TriggerConfig t=new TriggerConfig();
        t.setType(j.optString("type"));
        t.setEvent(j.optString("event"));
        return t;
    }
    /** 窗口平铺数据 **/
    public static FeatureRule parseWindow(JSONObject j){
        if(j==null){
            return null;
        }
        FeatureRule w=new FeatureRule();
        w.setType(j.optString("type"));
        // Numeric window fields fall back to 0 when absent or not numeric, so a window object with
        // no time still yields a FeatureRule whose time is 0.
        w.setTime(j.optLong("time"));
        w.setBucketSize(j.optLong("bucketSize"));
        w.setUpdateTime(j.optLong("updateTime"));
        return w;
    }
    //endregion

    //region feature rule
    private static AggregateConfig parseAggregate(JSONObject j){
        if(j==null){
            return null;
        }
        AggregateConfig a=new AggregateConfig();
        a.setFunction(j.optString("function"));
        a.setFunctionEl(j.optString("functionEL"));
        a.setAlias(j.optString("as"));
        a.setFilter(j.optString("filter"));
        a.setCompleteEvent(j.optString("completeEvent"));
        a.setField(j.optString("field"));
        a.setPattern(j.optString("pattern"));
        // quantile defaults to 0 and orderAsc to true, so ordering is ascending unless the JSON
        // explicitly says false.
        a.setQuantile(j.optDouble("quantile",0d));
        a.setOrderValue(j.optString("orderValue"));
        a.setOrderAsc(j.optBoolean("orderAsc",true));
        JSONObject trigger=j.optJSONObject("trigger");
        if(trigger!=null){
            a.setTrigger(parseTrigger(trigger));
        }
        // The param object is read as a start/end range and attached only when parseTimeRange
        // returned one and the range does not report itself empty; otherwise param is left unset.
        ParamRange timeRange=parseTimeRange(j.optJSONObject("param"));
        if(timeRange!=null&&!timeRange.isEmpty()){
            a.setParam(timeRange);
        }
        return a;
    }
    private static ParamRange parseTimeRange(JSONObject j){
        // An empty param object is handled the same as a missing one and yields null; a present
        // object with no start or end gives empty strings for them.
        if(j==null||j.length()==0)return null;
        ParamRange p=new ParamRange();
        p.setStart(j.optString("start"));
        p.setEnd(j.optString("end"));
        return p;
    }

    // Also called by StrategyParser, so rule outputs and strategy outputs are read from the same
    // value and as keys.
    public static OutputConfig parseOutput(JSONObject j){
        if(j==null){
            return null;
        }
        OutputConfig o=new OutputConfig();
        o.setValue(j.optString("value"));
        o.setAlias(j.optString("as"));
        return o;
    }
    // Top-level keys are read even when config is absent, in which case the result has only
    // ruleId, getAds and rate set.
    private static FeatureConfig parseRule(JSONObject j){
        if(j==null){
            return null;
        }
        FeatureConfig r=new FeatureConfig();
        r.setRuleId(j.optString("ruleId"));
        r.setGetAds(j.optBoolean("getAds"));
        // rate has no fallback here, so a missing or non-numeric rate makes optDouble return NaN,
        // and the float cast keeps it NaN.
        r.setRate((float) j.optDouble("rate"));
        JSONObject config=j.optJSONObject("config");
        if(config!=null){
            r.setFilter(config.optString("filter"));
            r.setGroupBy(config.optString("groupBy"));
            JSONObject window=config.optJSONObject("window");
            if(window!=null){
                r.setWindow(parseWindow(window));
            }

            // Entries that are not JSON objects are skipped, so [{...}, 5, {...}] gives two
            // configs; an absent or empty array leaves aggregates unset rather than setting an
            // empty list.
            JSONArray aggregateJsonArr=config.optJSONArray("aggregate");
            if(aggregateJsonArr!=null&&aggregateJsonArr.length()>0){
                List<AggregateConfig> aggregates=new ArrayList<>();
                for(int i=0;i<aggregateJsonArr.length();i++){
                    JSONObject aggregateJson=aggregateJsonArr.optJSONObject(i);
                    if(aggregateJson!=null){
                        AggregateConfig ac=parseAggregate(aggregateJson);
                        if(ac!=null){
                            aggregates.add(ac);
                        }
                    }
                }
                r.setAggregates(aggregates);
            }

            // Same walk as the aggregate list, applied to the steps under postAggregate and parsed
            // by the same parseAggregate.
            JSONArray postAggregateJsonArr=config.optJSONArray("postAggregate");
            if(postAggregateJsonArr!=null&&postAggregateJsonArr.length()>0){
                List<AggregateConfig> postAggregates=new ArrayList<>();
                for(int i=0;i<postAggregateJsonArr.length();i++){
                    JSONObject aggregateJson=postAggregateJsonArr.optJSONObject(i);
                    if(aggregateJson!=null){
                        AggregateConfig ac=parseAggregate(aggregateJson);
                        if(ac!=null){
                            postAggregates.add(ac);
                        }
                    }
                }
                r.setPostAggregates(postAggregates);
            }

            // Outputs follow the same rule: non-object entries are dropped, and the list is set
            // only when the JSON array has at least one element.
            JSONArray outputJsonArr=config.optJSONArray("outputs");
            if(outputJsonArr!=null&&outputJsonArr.length()>0){
                List<OutputConfig> outputs=new ArrayList<>();
                for(int i=0;i<outputJsonArr.length();i++){
                    JSONObject outputJson=outputJsonArr.optJSONObject(i);
                    if(outputJson!=null){
                        OutputConfig oc=parseOutput(outputJson);
                        if(oc!=null){
                            outputs.add(oc);
                        }
                    }
                }
                r.setOutputs(outputs);
            }

        }
        return r;
    }

    // Returns null for a null or empty array, and also when anything is thrown while parsing,
    // which discards every rule and not just the failing one. A non-empty array whose elements are
    // all non-objects gives an empty list.
    public static List<FeatureConfig> parseRules(JSONArray array){
        if(array==null||array.length()==0){
            return null;
        }
        try{
            List<FeatureConfig> rules=new ArrayList<>();
            for(int i=0;i<array.length();i++){
                JSONObject j=array.optJSONObject(i);
                if(j!=null){
                    FeatureConfig r = parseRule(j);
                    if(r!=null){
                        rules.add(r);
                    }
                }
            }
            return rules;
        }catch (Throwable e){
            return null;
        }
    }
    //endregion

    //region combine
    private static CombineConfig parseCombine(JSONObject j){
        if(j==null){
            return null;
        }
        CombineConfig c=new CombineConfig();
        c.setFunction(j.optString("function"));
        c.setAlias(j.optString("as"));
        c.setFields(parseStringList(j.optJSONArray("fields")));
        c.setRuleIds(parseStringList(j.optJSONArray("ruleIds")));
        c.setGetAds(j.optBoolean("getAds",false));
        // The separator defaults to a comma when the key is absent.
        c.setSeparator(j.optString("separator",","));
        return c;
    }

    // Follows the same null contract as parseRules: null for null or empty input or for any thrown
    // error, otherwise a list of the parsed object entries.
    public static List<CombineConfig> parseCombines(JSONArray array){
        if(array==null||array.length()==0){
            return null;
        }
        try{
            List<CombineConfig> combines=new ArrayList<>();
            for(int i=0;i<array.length();i++){
                JSONObject j=array.optJSONObject(i);
                if(j!=null){
                    CombineConfig c = parseCombine(j);
                    if(c!=null){
                        combines.add(c);
                    }
                }
            }
            return combines;
        }catch (Throwable e){
            return null;
        }
    }

    // Empty strings are dropped: ["a","","b"] gives [a, b], while [""] gives null because nothing
    // remains.
    private static List<String> parseStringList(JSONArray array){
        if(array==null||array.length()==0){
            return null;
        }
        List<String> strings=new ArrayList<>();
        for(int i=0;i<array.length();i++){
            String value=array.optString(i,null);
            if(!TextUtils.isEmpty(value)){
                strings.add(value);
            }
        }
        return strings.isEmpty()?null:strings;
    }
    //endregion
}
