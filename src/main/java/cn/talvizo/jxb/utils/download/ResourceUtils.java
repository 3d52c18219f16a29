/*
 * Lists the files a resource type needs that are missing under the resource root's mind/ folder;
 * types 3 and 4 share bj.pk and each add two files of their own.
 */
package cn.talvizo.jxb.utils.download;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceUtils {
    public static HashMap<Integer,String[]> nameMap = new HashMap<>();

    static{
        nameMap.put(4,new String[]{ "bj.pk", "sleep_v.pk", "sleep_m.pk",});
        nameMap.put(3,new String[]{ "bj.pk", "study_v.pk", "study_m.pk",});
    }

    // 返回该类型下本地缺失的资源文件名
    public static List<String> isResourceExist(int type){
        List<String> missing = new ArrayList<>();
        String[] names = nameMap.get(type);
        if(names == null){
            // An unknown type returns an immutable empty list, while a known type returns a new
            // mutable list.
            return Collections.emptyList();
        }
        for(String res:names){
            if(!FileUtils.isFileExist(TalvizoContext.getInstance().getResourceRootPath()+"mind/"+res)){
                missing.add(res);
            }
        }
        return missing;
    }

}
