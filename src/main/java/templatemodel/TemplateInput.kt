/*
 * What a rich template is built from: the payload, the notification's builder and its click intent.
 */
package templatemodel

import android.content.Intent
import androidx.core.app.NotificationCompat
import pushmodel.MessagePayload

class TemplateInput(val payload: MessagePayload, val builder: NotificationCompat.Builder, val intent: Intent)
