/*
 * Jackson module that pairs each of seven model classes with a mixin class. The mixins'
 * annotations, such as JSON key names and ignoring unknown keys, then apply to the models during
 * deserialization. The JSON converter in AbstractOperations registers this module on its
 * ObjectMapper.
 */
package cn.jalmetia.qianqu.api.json;

import android.annotation.SuppressLint;

import cn.jalmetia.qianqu.api.json.mixins.DiscoverMixin;
import cn.jalmetia.qianqu.api.json.mixins.MessageMixin;
import cn.jalmetia.qianqu.api.json.mixins.TagMixin;
import cn.jalmetia.qianqu.api.json.mixins.TagSearchMixin;
import cn.jalmetia.qianqu.api.json.mixins.TimelineMixin;
import cn.jalmetia.qianqu.api.json.mixins.UserBindMixin;
import cn.jalmetia.qianqu.api.json.mixins.UserMixin;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TagSearch;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.module.SimpleModule;

@SuppressLint("ParserError")
public class QianquModule extends SimpleModule {

	public QianquModule() {
		// The module name and version 1.0.0, with no snapshot part, identify the module to
		// Jackson.
		super("QianquModule", new Version(1, 0, 0, null));
	}

	@Override
	public void setupModule(SetupContext context) {

		// Each call maps a target class to its mixin. A model without an entry here is handled
		// with its own annotations only.
		context.setMixInAnnotations(User.class, UserMixin.class);
		context.setMixInAnnotations(UserBind.class, UserBindMixin.class);
		context.setMixInAnnotations(Tag.class, TagMixin.class);
		context.setMixInAnnotations(Discover.class, DiscoverMixin.class);
		context.setMixInAnnotations(TimeLine.class, TimelineMixin.class);
		context.setMixInAnnotations(Message.class, MessageMixin.class);
		context.setMixInAnnotations(TagSearch.class, TagSearchMixin.class);
	}
}
